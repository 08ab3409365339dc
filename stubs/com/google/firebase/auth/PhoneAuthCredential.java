// A plain stand-in for Firebase Auth's PhoneAuthCredential, in stubs/, not the real one.
package com.google.firebase.auth;

/**
 * A verification id with the SMS code the user typed.
 */
public class PhoneAuthCredential {

    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
