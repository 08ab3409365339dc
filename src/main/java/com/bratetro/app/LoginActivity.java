/*
 * Second step of phone login: it sends an SMS code to the number passed in the "phone" extra and
 * checks the code the user types. AsyncTaskLogin starts the send when the activity is created. A
 * successful verification refreshes the Firebase ID token, stores the phone in AppPreferences and
 * exchanges the token through DataManager's loginToken. On success, MainActivity opens as the root
 * of a fresh task. progressDialog is shared by the task and every callback, and each failure path
 * dismisses it. The static resendingToken lets a tap on subcode resend the code instead of
 * starting over.
 */
package com.bratetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.api.DataManager;
import com.bratetro.app.api.DataStrategy;
import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.Fonts;
import com.bratetro.app.utils.Utils;
import com.bratetro.app.utils.smsFIREBASE;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthProvider;

public class LoginActivity extends AppCompatActivity {
    @BindView(R.id.et_confirmphone)
    EditText etConfirmphone;

    @BindView(R.id.tv_login)
    TextView tvLogin;

    @BindView(R.id.subcode)
    TextView subcode;

    @BindView(R.id.btn_login)
    RelativeLayout btnLogin;

    private AppPreferences appPreferences;

    private smsFIREBASE login;

    /**
     * Static, so a token set through setResendingToken is seen by every LoginActivity instance
     * until it is replaced.
     */
    private static PhoneAuthProvider.ForceResendingToken resendingToken;

    private ProgressDialog progressDialog;
    private String userID;
    private String userPhone;
    private String userToken;
    /**
     * Never read or written after this initialiser.
     */
    private boolean completed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static context is set before the AppPreferences instance below is created.
        AppPreferences.setContext(getApplicationContext());

        appPreferences = new AppPreferences();

        userPhone = getIntent().getStringExtra("phone");

        // The anonymous subclass supplies the callbacks that smsFIREBASE invokes as verification
        // progresses.
        login = new smsFIREBASE(this, PhoneAuthProvider.getInstance(), FirebaseAuth.getInstance()) {
            @Override
            public void credentialsFail(FirebaseAuthInvalidCredentialsException e) {
                Log.d("CREDENTIALS", e.getMessage());
            }

            @Override
            public void verificationFailed(FirebaseException e) {
                progressDialog.dismiss();
                // Dismisses the dialog shown by AsyncTaskLogin so the screen does not stay blocked
                // by a non-cancelable dialog.
                Toast.makeText(LoginActivity.this, "No se ha podido enviar el SMS", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void smsQuotaError(FirebaseException e) {
                // Delegating gives a quota error the same dismiss and toast as any other failed
                // send.
                verificationFailed(e);
            }

            @Override
            public void verificationSuccess(final FirebaseUser user) {
                // Replaces the progressDialog field, so the dismiss calls in the nested callbacks
                // close this dialog.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setTitle("Login");
                progressDialog.setMessage("Checking User...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                userID = user.getUid();

                // Passing true forces a fresh token from Firebase instead of a cached one.
                user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (!task.isSuccessful()) {
                            LoginActivity.this.progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "No se ha podido iniciar sesión", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The phone is saved only after the token arrives; LoginNumberActivity
                        // later compares it with the number entered to decide whether to resend.
                        userToken = task.getResult().getToken();

                        Log.d("Prueba", "success " + userID);

                        appPreferences.setPhoneNumber(userPhone);
                        DataManager.getDataSource().loginToken(userToken, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", new DataStrategy.InteractDispatcherLogin() {
                            @Override
                            public void isSuccessful() {
                                LoginActivity.this.progressDialog.dismiss();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // Back from MainActivity cannot return to the login screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                LoginActivity.this.startActivity(intent);
                                LoginActivity.this.finish();
                            }

                            @Override
                            public void isError() {
                                LoginActivity.this.progressDialog.dismiss();
                                Toast.makeText(LoginActivity.this, "No se ha podido iniciar sesión", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        };

        // Must run before the task starts, because the task's callbacks and the click handlers use
        // views bound here.
        setContent();

        AsyncTaskLogin asyncTaskLogin = new AsyncTaskLogin();

        asyncTaskLogin.execute();
    }

    private void setContent() {
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        changeFonts();

        // Joins the two strings with the second underlined; for example "Didn't get it?" and
        // "Resend" become "Didn't get it? <u>Resend</u>" before Utils.fromHtml parses the markup.
        String formatted = getString(R.string.sub_code) + " <u>" + getString(R.string.sendCode) + "</u>";
        subcode.setText(Utils.fromHtml(formatted));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected here; the code passed on is trimmed.
                if (etConfirmphone.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "El campo debe estar lleno", Toast.LENGTH_SHORT).show();
                } else {
                    String code = etConfirmphone.getText().toString().trim();

                    // A false result from verifyWithCode shows the "wait for the SMS" toast
                    // instead.
                    if (!login.verifyWithCode(code))
                        Toast.makeText(LoginActivity.this, "Espere al envío del SMS", Toast.LENGTH_SHORT).show();
                }
            }
        });

        subcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a token stored, the code is resent; otherwise a new verification is started
                // for the same number.
                if (resendingToken != null) {
                    login.resendVerificationCode(userPhone, resendingToken);
                } else
                    login.startPhoneNumberVerification(userPhone);
            }
        });
    }

    private void changeFonts() {
        etConfirmphone.setTypeface(Fonts.getLato(this));
        subcode.setTypeface(Fonts.getLatoLight(this));
        tvLogin.setTypeface(Fonts.getLatoBold(this));
    }

    /**
     * Shows a non-cancelable progress dialog, then starts the SMS login. onSent dismisses the
     * dialog once the code has been sent, and verificationFailed or smsQuotaError if it can't be.
     */
    private class AsyncTaskLogin extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setTitle("Login");
            progressDialog.setMessage("Checking User...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The dialog from onPreExecute stays up until onSent, or until a failure callback
            // dismisses it.
            login.login(userPhone, new smsFIREBASE.OnCodeSentLogin() {
                @Override
                public void onSent() {
                    progressDialog.dismiss();
                }
            });
            // The returned phone reaches onPostExecute, which does nothing with it.
            return userPhone;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Overwrites the token shared by every instance; a null value makes subcode taps start a new
     * verification.
     */
    public static void setResendingToken(PhoneAuthProvider.ForceResendingToken mResendingToken) {
        resendingToken = mResendingToken;
    }
}
