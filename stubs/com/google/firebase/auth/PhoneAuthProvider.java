// A plain stand-in for Firebase Auth's PhoneAuthProvider, in stubs/, not the real one: no SMS is
// sent, the code is written to the log instead.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Random RANDOM = new Random();

    /** verification id -> {phone, code} of every code sent. */
    private static final Map<String, String[]> SENT = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit,
            Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * Fails for a phone that is not "+" and 6 to 15 digits. Otherwise logs a new 6-digit code
     * and reports onCodeSent. Callbacks run later on the main thread.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit,
            Activity activity, final OnVerificationStateChangedCallbacks callbacks,
            ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{6,15}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER", "Invalid phone number: " + phoneNumber));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        SENT.put(verificationId, new String[] {phoneNumber, code});
        Log.i(TAG, "SMS code for " + phoneNumber + ": " + code);
        final ForceResendingToken newToken = new ForceResendingToken(phoneNumber);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, newToken);
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone the code was sent to, or null if the id is unknown or the code is wrong. */
    static String phoneFor(String verificationId, String code) {
        String[] sent = verificationId == null ? null : SENT.get(verificationId);
        if (sent == null || !sent[1].equals(code)) {
            return null;
        }
        return sent[0];
    }

    /**
     * Handed out with onCodeSent. Plain fields and a no-arg constructor so Gson can store it.
     */
    public static class ForceResendingToken {

        private String phone;

        ForceResendingToken() {
        }

        ForceResendingToken(String phone) {
            this.phone = phone;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
