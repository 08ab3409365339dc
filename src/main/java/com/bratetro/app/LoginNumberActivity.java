/*
 * First login screen, where the user enters a phone number. The number is built from the prefix
 * label plus the typed digits and handed to LoginActivity in the "phone" extra. If it equals the
 * number saved by the last successful login, a resend is first tried with a token read from
 * TinyDB. The smsFIREBASE callbacks here only log, plus a format toast on failure. The window is
 * secure, and Back sends the task to the background instead of closing the screen.
 */
package com.bratetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.Fonts;
import com.bratetro.app.utils.TinyDB;
import com.bratetro.app.utils.smsFIREBASE;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthProvider;

public class LoginNumberActivity extends AppCompatActivity {

    @BindView(R.id.logo)
    ImageView logo;

    @BindView(R.id.title_app)
    ImageView titleApp;

    @BindView(R.id.subtitle_app)
    TextView subtitleApp;

    @BindView(R.id.img_phone)
    ImageView imgPhone;

    @BindView(R.id.et_phone)
    EditText etPhone;

    @BindView(R.id.relative_phone)
    RelativeLayout relativePhone;

    @BindView(R.id.btn_login)
    RelativeLayout btnLogin;

    @BindView(R.id.tvLogin)
    TextView tvLogin;

    @BindView(R.id.symbolPrefix)
    TextView symbolPrefix;

    private String userPhone;

    private smsFIREBASE login;

    private AppPreferences appPreferences;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_number);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        ButterKnife.bind(this);

        // The static context is set before the AppPreferences instance is created.
        AppPreferences.setContext(getApplicationContext());

        appPreferences = new AppPreferences();

        tinyDB = new TinyDB(this);

        changeFonts();

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the empty field gains focus, its text is set to "34" with the cursor at the
                // end; a number already typed stays.
                if (hasFocus && etPhone.getText().length() == 0) {
                    etPhone.setText("34");
                    etPhone.setSelection(etPhone.getText().length());
                }
            }
        });

        // This instance is used only for the resend below, so these callbacks fire only on that
        // path.
        login = new smsFIREBASE(this, PhoneAuthProvider.getInstance(), FirebaseAuth.getInstance()) {
            @Override
            public void credentialsFail(FirebaseAuthInvalidCredentialsException e) {
                //noinspection ConstantConditions
                Log.d("error", e.getMessage());
            }

            @Override
            public void verificationSuccess(FirebaseUser firebaseUser) {
                Log.d("LoginNumberActivity", "verificationSuccess: ");
            }

            @Override
            public void verificationFailed(FirebaseException e) {
                // Any failed verification is shown to the user as an invalid-format message.
                Toast.makeText(LoginNumberActivity.this, LoginNumberActivity.this.getString(R.string.invalidFormat), Toast.LENGTH_SHORT).show();
                Log.d("error", e.getMessage());
            }

            @Override
            public void smsQuotaError(FirebaseException e) {
                Log.d("error", e.getMessage());
            }
        };

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The value "34" counts as blank, because it is what the focus listener inserts
                // into an empty field.
                if (etPhone.getText().toString().trim().equals("") || etPhone.getText().toString().trim().equals("34")) {
                    Toast.makeText(LoginNumberActivity.this, getString(R.string.blankContent), Toast.LENGTH_SHORT).show();
                } else {
                    // The prefix label's text goes before the trimmed input; with a label of "+"
                    // and input "34600111222", userPhone is "+34600111222".
                    userPhone = symbolPrefix.getText().toString().concat(etPhone.getText().toString().trim());

                    // If this matches the number saved at the last login, a resend is tried with
                    // the token stored under "resendToken"; a NullPointerException on that path
                    // skips the resend. Either way LoginActivity opens for the code.
                    if (appPreferences.getPhoneNumber().equals(userPhone)) {
                        try {
                            // The token is read from TinyDB under "resendToken", not from
                            // LoginActivity's static token.
                            login.resendVerificationCode(userPhone, tinyDB.getObject("resendToken", PhoneAuthProvider.ForceResendingToken.class));
                        } catch (NullPointerException e) {
                        }
                        Intent intent = new Intent(LoginNumberActivity.this, LoginActivity.class);
                        intent.putExtra("phone", userPhone);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginNumberActivity.this, LoginActivity.class);
                        intent.putExtra("phone", userPhone);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) sends the whole task to the background, so Back neither finishes
        // this activity nor returns to an earlier one.
        moveTaskToBack(true);
    }

    private void changeFonts() {
        subtitleApp.setTypeface(Fonts.getLato(this));
        etPhone.setTypeface(Fonts.getLatoLight(this));
        tvLogin.setTypeface(Fonts.getLatoBold(this));
    }
}
