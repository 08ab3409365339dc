// A plain stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException, in stubs/, not
// the real one.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Thrown for a malformed phone number or a wrong verification code.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    /** errorCode, e.g. "ERROR_INVALID_VERIFICATION_CODE", names the fault; no caller reads it back. */
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(message);
    }
}
