// A plain stand-in for Firebase Auth's FirebaseUser, in stubs/, not the real one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A user signed in with a phone number.
 */
public class FirebaseUser {

    private final String phone;

    FirebaseUser(String phone) {
        this.phone = phone;
    }

    /** The same id every time for the same phone. */
    public String getUid() {
        return UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** An already complete task; the token is "idtoken:" + phone. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("idtoken:" + phone));
    }
}
