/*
 * Robolectric tests of StartChatActivity, the screen that lists chat requests. Server state is set
 * up with api calls made as several signed-in numbers, then the screen is opened with startScreen.
 * Rows are read or tapped through row and tap, which lay the RecyclerView out first so its view
 * holders exist. Results are checked on both sides: toasts, dialogs and started activities in the
 * app, and the requests, chats or payment answers the server gives the other users.
 */
package com.bratetro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetro.app.adapters.AdapterIncomingMessage;
import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.TinyDB;
import com.bratetro.app.utils.inappbilling.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RequestsTest extends AppTest {
    /**
     * A fourth phone number, used alongside the ones AppTest provides.
     */
    static final String FOURTH = "+34600000004";

    /**
     * Waits until adapterIncomingMessage is non-null, so callers can read rows right away.
     */
    static StartChatActivity startScreen() throws Exception {
        final StartChatActivity activity = Robolectric.buildActivity(StartChatActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.adapterIncomingMessage != null;
            }
        });
        return activity;
    }

    /** The text of row i's view, laid out as the screen would show it. */
    static String row(RecyclerView list, int i, int viewId) {
        // Without a measure and layout pass the list has no view holders, and
        // findViewHolderForAdapterPosition would return null; 480 px wide exactly and at most 2000
        // px tall gives room for the rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Running posted work and ending item animations leaves the holders in their final, bound
        // state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getItemAnimator().endAnimations();
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(viewId)).getText().toString();
    }

    static void tap(RecyclerView list, int i, int viewId) {
        // Lays the list out through row so the holder at i exists before its view is clicked.
        row(list, i, viewId);
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(viewId).performClick();
    }

    static void send(StartChatActivity activity, String number) {
        // relativeAdd submits the typed number.
        activity.etEnterNumber.setText(number);
        activity.relativeAdd.performClick();
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so earlier toasts don't satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void incomingRequestsComeFirstAndRowsRejectDeleteAndAccept() throws Exception {
        String me = signIn();
        final String third = login(THIRD);
        String fourth = login(FOURTH);
        // The user sends one request to THIRD, and OTHER and FOURTH each send one to the user,
        // giving two incoming rows and one sent row.
        api(me, "POST", "requests", Collections.singletonMap("phone", THIRD));
        api(login(OTHER), "POST", "requests", Collections.singletonMap("phone", ME));
        api(fourth, "POST", "requests", Collections.singletonMap("phone", ME));

        StartChatActivity activity = startScreen();
        RecyclerView list = activity.recyclerIncoming;
        // Incoming rows come first: OTHER at 0, FOURTH at 1, and the request sent to THIRD at 2.
        assertEquals(OTHER, row(list, 0, R.id.tv_requestPhone));
        assertEquals(activity.getString(R.string.requestfrom), row(list, 1, R.id.tv_requestText));
        assertEquals(activity.getString(R.string.requestTo), row(list, 2, R.id.tv_requestText));
        assertEquals(THIRD, row(list, 2, R.id.tv_requestPhone));
        // A row that showed a sent request, bound again for an incoming one, offers accept and reject.
        RecyclerView.ViewHolder recycled = activity.adapterIncomingMessage.createViewHolder(list, 0);
        activity.adapterIncomingMessage.bindViewHolder((AdapterIncomingMessage.ViewHolder) recycled, 2);
        activity.adapterIncomingMessage.bindViewHolder((AdapterIncomingMessage.ViewHolder) recycled, 0);
        assertTrue(shown(recycled.itemView.findViewById(R.id.linear_acept)));
        assertFalse(shown(recycled.itemView.findViewById(R.id.linear_reject)));

        // Reject answers FOURTH's request at row 1; the next tap at row 1 deletes the request sent
        // to THIRD, which THIRD then no longer sees.
        tap(list, 1, R.id.tv_reject);
        tap(list, 1, R.id.tv_delete);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The deletion reaches the server in the background, so THIRD's list is polled
                // until it is empty.
                return api(third, "GET", "requests", null).equals("200 []");
            }
        });
        assertTrue(api(fourth, "GET", "requests", null).contains("\"status\":\"RE\""));

        // Accepting OTHER's request opens MainActivity, finishes this screen and marks a chat
        // active.
        tap(list, 0, R.id.tv_acept);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(new AppPreferences().getChatActive());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // THIRD gets 204 because no chat was made with it, while the user's chats now name
                // OTHER.
                return api(third, "GET", "chats", null).startsWith("204") && api(me, "GET", "chats", null).contains(OTHER);
            }
        });
    }

    @Test
    public void sendingARequestCoversBlankUnknownOwnAndNewNumbers() throws Exception {
        signIn();
        String other = login(OTHER);
        StartChatActivity activity = startScreen();

        // A single space counts as blank and only toasts.
        send(activity, " ");
        assertEquals(activity.getString(R.string.blankContent), ShadowToast.getTextOfLatestToast());

        // An unregistered number toasts and shows an invite dialog whose positive button opens a
        // share chooser.
        send(activity, "34699999999");
        idleUntil(toast("USUARIO NO ENCONTRADO"));
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        send(activity, "34600000001");
        idleUntil(toast("NO PUEDES REALIZAR OTRA PETICIÓN"));

        send(activity, "34600000002");
        idleUntil(toast("INVITACIÓN ENVIADA CON EXITO"));
        assertTrue(activity.isFinishing());
        // A successful request finishes the screen and starts it again with its own intent.
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
        // The receiver sees the request as pending and incoming, from the user.
        assertTrue(api(other, "GET", "requests", null).contains("\"user\":\"" + ME + "\",\"status\":\"PE\",\"incoming\":true"));
    }

    @Test
    public void aSecondRequestNeedsAPurchaseThatTheUnpaidFlowDoesNotMake() throws Exception {
        String me = signIn();
        login(OTHER);
        final String third = login(THIRD);
        // The one request sent here already is followed in this test by billing for the next one.
        api(me, "POST", "requests", Collections.singletonMap("phone", OTHER));
        // A made-up purchase is refused and gives no credit.
        Map<String, String> madeUp = new HashMap<>();
        madeUp.put("signature", "signature");
        madeUp.put("purchase", "{\"productId\":\"com.bratetro.buybutton\",\"purchaseToken\":\"made-up\"}");
        // A purchase the server cannot confirm is answered with 400.
        assertTrue(api(me, "POST", "payments/android", madeUp).startsWith("400"));
        StartChatActivity activity = startScreen();

        // This send goes to billing; the wait ends when the last BILLING log starts with
        // onIabPurchaseFinished, and nothing is sent while the screen stays open.
        send(activity, "34600000003");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("BILLING").isEmpty()
                        && ShadowLog.getLogsForTag("BILLING").get(ShadowLog.getLogsForTag("BILLING").size() - 1).msg.startsWith("onIabPurchaseFinished");
            }
        });
        assertFalse(activity.isFinishing());
        assertEquals("200 []", api(third, "GET", "requests", null));

        // Marks token t1 paid on the test server and makes the billing helper report a purchase
        // with it, so the retry goes through.
        server.markPurchasePaidForTest("t1");
        IabHelper.recordPurchaseForTest("com.bratetro.buybutton",
                "{\"productId\":\"com.bratetro.buybutton\",\"purchaseToken\":\"t1\"}", "signature");
        send(activity, "34600000003");
        idleUntil(toast("INVITACIÓN ENVIADA CON EXITO"));
        assertTrue(api(third, "GET", "requests", null).contains("\"incoming\":true"));
        // The purchase was consumed and paid once: the next one is refused again.
        login(FOURTH);
        // The server answers 402 for a further request once that purchase has been used.
        assertTrue(api(me, "POST", "requests", Collections.singletonMap("phone", FOURTH)).startsWith("402"));
    }

    @Test
    public void confirmedExitSignsOutAndClearsTheStoredData() throws Exception {
        signIn();
        // A stored resend token lets the test check that signing out clears TinyDB too.
        new TinyDB(RuntimeEnvironment.getApplication()).putObject("resendToken", "token");
        StartChatActivity activity = startScreen();
        activity.imgExit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(LoginNumberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(new AppPreferences().getTokenAccess());
        // The test expects getObject to throw NullPointerException once the key is gone; returning
        // normally means the token is still stored.
        try {
            new TinyDB(RuntimeEnvironment.getApplication()).getObject("resendToken", String.class);
            fail("TinyDB still holds the resend token");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void pushCodesReloadRestartOrOpenTheChat() throws Exception {
        String me = signIn();
        String other = login(OTHER);
        String third = login(THIRD);
        api(me, "POST", "requests", Collections.singletonMap("phone", OTHER));
        // The controller is kept so the screen can be paused and resumed around the pushes.
        ActivityController<StartChatActivity> controller = Robolectric.buildActivity(StartChatActivity.class).setup();
        final StartChatActivity activity = controller.get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One row, the request sent to OTHER.
                return activity.adapterIncomingMessage != null && activity.adapterIncomingMessage.getItemCount() == 1;
            }
        });

        // 30 while hidden reloads the list; 21 while shown restarts the screen.
        controller.pause();
        // A new request from THIRD makes a push for the user, which deliverPushes hands to the app
        // while the screen is paused.
        api(third, "POST", "requests", Collections.singletonMap("phone", ME));
        deliverPushes(ME);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.adapterIncomingMessage.getItemCount() == 2;
            }
        });
        // While paused the push only reloads the list, with no restart.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.resume();
        // Deleting THIRD's request while the screen is shown makes a push that restarts it, seen
        // as a start of its own intent.
        api(third, "DELETE", "requests/" + requestId(third), null);
        deliverPushes(ME);
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());

        // 20: the other side accepted, the chat opens.
        api(other, "POST", "requests/" + requestId(other) + "/accept", null);
        deliverPushes(ME);
        // Acceptance by OTHER opens the chat and sets the chat-active flag.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new AppPreferences().getChatActive());
    }
}
