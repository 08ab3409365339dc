package com.bratetro.app.utils;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;

/**
 * The reactions to the SMS sign-in that each screen using smsFIREBASE supplies.
 */
public interface firebaseSmsLogin {

    void credentialsFail(FirebaseAuthInvalidCredentialsException e);

    void verificationFailed(FirebaseException e);

    void smsQuotaError(FirebaseException e);

    void verificationSuccess(FirebaseUser user);
}
