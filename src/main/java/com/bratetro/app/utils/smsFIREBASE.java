/*
 * Runs Firebase phone-number sign-in for an Activity: login checks the number and asks the
 * provider to send an SMS code, the shared callbacks record the verification id and resend token,
 * and verifyWithCode turns the typed code into a credential and signs in. Results go to methods of
 * firebaseSmsLogin (verificationSuccess, verificationFailed, smsQuotaError, credentialsFail),
 * which this abstract class calls but does not define here. verifyWithCode only works after
 * onCodeSent has stored an id.
 */
package com.bratetro.app.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bratetro.app.LoginActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public abstract class smsFIREBASE implements firebaseSmsLogin {


    private OnCodeSentLogin onCodeSentLogin;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider provider;
    /**
     * Static, so the id from the latest onCodeSent is shared by every instance and outlives this
     * one.
     */
    private static String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private boolean mVerificationInProgress = false;
    /**
     * Built once in the constructor and passed to both send and resend, so every request reports
     * through the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private Activity context;
    private TinyDB tinyDB;

    public smsFIREBASE(Activity context, PhoneAuthProvider provider, FirebaseAuth auth) {
        this.context = context;
        this.provider = provider;
        this.mAuth = auth;
        tinyDB = new TinyDB(context);
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                mVerificationInProgress = false;
                // Firebase can verify without a typed code (instant verification or
                // auto-retrieval), so this path signs in without verifyWithCode.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                mVerificationInProgress = false;
                // Only a too-many-requests error goes to smsQuotaError; invalid credentials and
                // every other error go to verificationFailed.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    verificationFailed(e);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    smsQuotaError(e);
                } else {
                    verificationFailed(e);
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                    PhoneAuthProvider.ForceResendingToken token) {
                mVerificationId = verificationId;
                mResendToken = token;
                // Published to LoginActivity so it can later be handed back to
                // resendVerificationCode.
                LoginActivity.setResendingToken(mResendToken);
                // Only login sets onCodeSentLogin; a resend from an instance that never logged in
                // has no one to tell.
                if (onCodeSentLogin != null)
                    onCodeSentLogin.onSent();
            }
        };
    }

    public void login(String phone, final OnCodeSentLogin cb){
        // A null or empty number returns silently, without sending anything or replacing a
        // previously stored callback.
        if(!validatePhoneNumber(phone)) return;
        startPhoneNumberVerification(phone);
        this.onCodeSentLogin = cb;
    }


    public boolean verifyWithCode(String code){
        // False means no code has been sent to any instance yet; true only means sign-in was
        // started, and its outcome arrives later through the completion listener.
        if(mVerificationId != null){
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
            return true;
        }
        return false;
    }

    public void startPhoneNumberVerification(String phoneNumber) {
        provider.verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                0L,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this.context,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks

        // Set once the request is issued; the completed and failed callbacks clear it, but
        // onCodeSent does not.
        mVerificationInProgress = true;
    }

    public void resendVerificationCode(String phoneNumber,
            PhoneAuthProvider.ForceResendingToken token) {
        // Reuses the token from an earlier onCodeSent to force a new SMS for the same number;
        // unlike a first send, this leaves the in-progress flag untouched.
        provider.verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                0L,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this.context,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this.context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            verificationSuccess(user);
                            // Saved under "resendToken" after the success hook runs; it is this
                            // instance's last token, so it is null if the code was sent to another
                            // instance.
                            tinyDB.putObject("resendToken",mResendToken);
                        } else {
                            // Every failure shows the toast, but only an invalid code reaches
                            // credentialsFail; other failure types reach no hook.
                            Toast.makeText(context, "Las credenciales no son válidas", Toast.LENGTH_SHORT).show();
                            Log.d("CREDENCIAL EXCEPTION", task.getException().getMessage());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                credentialsFail((FirebaseAuthInvalidCredentialsException) task.getException());
                            }
                        }
                    }
                });
    }

    public void signOut() {
        // Ends only the FirebaseAuth session; the static verification id and the stored resend
        // token are left in place.
        mAuth.signOut();
    }


    private boolean validatePhoneNumber(String phoneNumber) {
        // Rejects only null or empty input; no format check is made.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        return true;
    }

    /**
     * Passed to login and fired from onCodeSent once the SMS has been sent.
     */
    public interface OnCodeSentLogin{
        public void onSent();
    }
}
