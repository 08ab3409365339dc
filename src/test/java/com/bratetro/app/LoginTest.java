/*
 * Tests of the sign-in flow: the phone-entry screen builds the "+"-prefixed number, and the code
 * screen signs in with an SMS code and then logs in to the server. SMS codes are read back from
 * the PhoneAuthProvider log tag. Further cases cover an empty or wrong code, resending, a number
 * that cannot be verified, and a stopped server, after which phone entry resends before opening
 * the code screen.
 */
package com.bratetro.app;

import android.content.Intent;

import com.bratetro.app.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private LoginNumberActivity phoneEntry() {
        // The onboarding flag is cleared before the phone-entry screen is built.
        new AppPreferences().setOnboarding(false);
        return Robolectric.buildActivity(LoginNumberActivity.class).setup().get();
    }

    @Test
    public void phoneEntryOpensLoginWithThePrefixedNumber() throws Exception {
        LoginNumberActivity activity = phoneEntry();
        // Both an empty field and the prefix alone, spaces included, give the blankContent toast
        // and start nothing.
        for (String blank : new String[]{"", " 34 "}) {
            activity.etPhone.setText(blank);
            activity.btnLogin.performClick();
            assertEquals(activity.getString(R.string.blankContent), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        activity.etPhone.setText("34600000001");
        activity.btnLogin.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The typed "34600000001" travels as "+34600000001".
        assertEquals("+34600000001", intent.getStringExtra("phone"));
    }

    @Test
    public void sameNumberAsLastLoginWithoutResendTokenStillOpensLogin() throws Exception {
        LoginNumberActivity activity = phoneEntry();
        // ME is the last number used but no resend token is stored, and the code screen still
        // opens.
        new AppPreferences().setPhoneNumber(ME);
        activity.etPhone.setText("34600000001");
        activity.btnLogin.performClick();
        assertEquals("+34600000001", shadowOf(activity).getNextStartedActivity().getStringExtra("phone"));
    }

    /**
     * This waits until the tag holds at least `sent` entries and returns the last six characters
     * of the newest one; sent = 2, for example, waits for the second SMS.
     */
    private static String lastSmsCode(int sent) throws Exception {
        // Java allows no generic array creation, so a raw one-element array carries the list out
        // of the Callable.
        final List<ShadowLog.LogItem>[] logs = new List[1];
        final int count = sent;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                logs[0] = ShadowLog.getLogsForTag("PhoneAuthProvider");
                return logs[0].size() >= count;
            }
        });
        String msg = logs[0].get(logs[0].size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    private LoginActivity loginScreen() {
        // The code screen reads the "phone" extra and sends the SMS when it is set up.
        Intent intent = new Intent().putExtra("phone", ME);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void sentCodeSignsInAndOpensTheChatScreen() throws Exception {
        final LoginActivity activity = loginScreen();
        String code = lastSmsCode(1);
        activity.etConfirmphone.setText(code);
        activity.btnLogin.performClick();

        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A successful login stores the server's token and ME as the phone number.
        String token = new AppPreferences().getTokenAccess();
        assertNotNull(token);
        assertEquals(ME, new AppPreferences().getPhoneNumber());
        // The token is the server's: it answers with it.
        assertEquals("204 ", api(token, "GET", "chats", null));
    }

    @Test
    public void emptyOrWrongCodeIsRefusedAndResendSendsANewCode() throws Exception {
        LoginActivity activity = loginScreen();
        String code = lastSmsCode(1);
        // The field is still empty here, which gives the "must be filled" toast.
        activity.btnLogin.performClick();
        assertEquals("El campo debe estar lleno", ShadowToast.getTextOfLatestToast());

        // Any six digits other than the sent code serve as a wrong code.
        activity.etConfirmphone.setText(code.equals("000000") ? "111111" : "000000");
        activity.btnLogin.performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Las credenciales no son válidas".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused code stores no token and opens no screen.
        assertNull(new AppPreferences().getTokenAccess());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The resend control must produce a second log entry.
        activity.subcode.performClick();
        lastSmsCode(2);
    }

    @Test
    public void aNumberThatCanNotBeVerifiedClosesTheProgressDialog() throws Exception {
        // "+3412" cannot be verified; the resulting toast must come with the progress dialog
        // closed.
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("phone", "+3412")).setup();
        idleUntil(RequestsTest.toast("No se ha podido enviar el SMS"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aServerLoginThatFailsClosesTheDialogAndTheSameNumberCanTryAgain() throws Exception {
        LoginActivity activity = loginScreen();
        String code = lastSmsCode(1);
        // Stopping the server after the SMS lets the Firebase step succeed while the server login
        // fails.
        server.stop();
        activity.etConfirmphone.setText(code);
        activity.btnLogin.performClick();
        idleUntil(RequestsTest.toast("No se ha podido iniciar sesión"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Firebase signed in and the number was kept, so phone entry resends before the code screen.
        LoginNumberActivity entry = phoneEntry();
        entry.etPhone.setText("34600000001");
        entry.btnLogin.performClick();
        // Phone entry sends a second SMS before it opens the code screen.
        lastSmsCode(2);
        assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
