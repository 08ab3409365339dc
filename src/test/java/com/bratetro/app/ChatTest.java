/*
 * Tests of MainActivity's chat screen against the server: routing to the request screen when there
 * is no chat or the token is unknown, loading and sending messages, the request badge, push codes
 * that end the chat or report screenshots, and the wipe on leaving. Each test sets up users with
 * AppTest's helpers, drives the screen's views, and checks visibility, bubble counts, started
 * activities and the server's answers.
 */
package com.bratetro.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetro.app.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    static ViewGroup bubbles(MainActivity main) {
        // The first child of listMessages holds the bubbles, one child per message, which the
        // counts below rely on.
        return (ViewGroup) main.listMessages.getChildAt(0);
    }

    /**
     * This gives an idleUntil condition that holds once exactly count bubbles are shown.
     */
    static Callable<Boolean> bubbleCount(final MainActivity main, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bubbles(main).getChildCount() == count;
            }
        };
    }

    /** Robolectric draws nothing, so the drawer's slide is finished by hand. */
    static void settle(DrawerLayout drawer) {
        // Advancing the clock by one second runs due animation callbacks; computeScroll then ends
        // the drawer's scroll, and the last idle runs what that posts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void withATokenButNoChatStartOpensTheRequestScreen() throws Exception {
        // This signs in without chatWithOther, so chatActive is not set.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StartChatActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(shown(main.chatWindow));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLeadsFromTheSplashToTheRequestScreenAndSignOut() throws Exception {
        // The access token "unknown" was never issued by this server.
        new AppPreferences().setOnboarding(false);
        new AppPreferences().setTokenAccess("unknown");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the splash, before the chat screen is built.
        main.onBackPressed();
        // The first back press on the splash only shows the double-press toast.
        assertEquals("Pulsa dos veces para salir de la aplicacion", ShadowToast.getTextOfLatestToast());
        // Refused push token and chat check: the request screen is built all the same.
        assertEquals(StartChatActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Robolectric does not launch the started intent, so the request screen is built here.
        final StartChatActivity start = Robolectric.buildActivity(StartChatActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until the number field is filled with the "34" prefix.
                return start.etEnterNumber.getText().toString().equals("34");
            }
        });
        start.imgExit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming the exit dialog leads to phone entry.
        assertEquals(LoginNumberActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherSidesMessagesLoadOnceAndOwnTextIsSent() throws Exception {
        // The message is posted before the screen opens, so it must arrive with the first load.
        String other = chatWithOther(signIn());
        api(other, "POST", "chats/messages", Collections.singletonMap("message", "hola"));
        MainActivity main = openChat();
        idleUntil(bubbleCount(main, 1));
        assertEquals("hola", ((TextView) bubbles(main).getChildAt(0)).getText().toString());

        // Typing swaps the clip for the send arrow; whitespace alone is not sent.
        main.msg.setText("   ");
        assertTrue(shown(main.attachFile));
        main.send.performClick();
        main.msg.setText(" que tal ");
        assertTrue(shown(main.send));
        assertFalse(shown(main.attachFile));
        // Pending main-looper work runs before the real send.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.send.performClick();
        // The bubble is added straight away, before the server is reached, and keeps the exact
        // text, spaces included.
        assertEquals(2, bubbles(main).getChildCount());
        assertEquals(" que tal ", ((TextView) bubbles(main).getChildAt(1)).getText().toString());
        assertEquals("", main.msg.getText().toString());
        assertTrue(shown(main.attachFile));
        // The first read by OTHER that shows the message is followed by one that no longer has it,
        // so the server hands each message out once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(other, "GET", "chats/messages", null).contains("\"message\":\" que tal \"");
            }
        });
        assertFalse(api(other, "GET", "chats/messages", null).contains("que tal"));

        // A reload on push 100 adds only what is new.
        api(other, "POST", "chats/messages", Collections.singletonMap("message", "adios"));
        deliverPushes(ME);
        // Three bubbles means "hola" and " que tal " were not added again.
        idleUntil(bubbleCount(main, 3));
        assertEquals("adios", ((TextView) bubbles(main).getChildAt(2)).getText().toString());
    }

    @Test
    public void requestBadgeCountsIncomingPendingRequests() throws Exception {
        String token = signIn();
        chatWithOther(token);
        ActivityController<MainActivity> controller = chatController();
        final MainActivity main = controller.get();
        // OTHER's request was accepted, so no pending request shows the badge.
        assertFalse(shown(main.contentBadge));

        // THIRD must log in before it can request ME.
        api(login(THIRD), "POST", "requests", Collections.singletonMap("phone", ME));
        deliverPushes(ME);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(main.contentBadge);
            }
        });
        // The badge on the screen and the one in the menu both show the count.
        assertEquals("1", main.badgeNumber.getText().toString());
        assertEquals("1", main.badgeNumberMenu.getText().toString());

        // A request that came with no push is counted on the next resume.
        api(login(RequestsTest.FOURTH), "POST", "requests", Collections.singletonMap("phone", ME));
        // Pausing and resuming recounts; the badge reaches "2" only by that route, since no push
        // is delivered for FOURTH.
        controller.pause().resume();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.badgeNumber.getText().toString().equals("2");
            }
        });
    }

    @Test
    public void pushCodesEndTheChatAndReportScreenshots() throws Exception {
        String other = chatWithOther(signIn());
        MainActivity main = openChat();
        // A screenshot report by OTHER reaches the app as a push and opens a dialog with the
        // infoScreenshot text.
        api(other, "POST", "chats/screenshot", null);
        deliverPushes(ME);
        assertEquals(main.getString(R.string.infoScreenshot), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // OTHER deleting the chat ends it for ME too: the screen opens the request screen and
        // finishes.
        api(other, "DELETE", "chats", null);
        deliverPushes(ME);
        assertEquals(StartChatActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushWhileNoScreenIsVisibleOnlyNotifies() throws Exception {
        String other = chatWithOther(signIn());
        ActivityController<MainActivity> controller = chatController();
        MainActivity main = controller.get();
        // Pausing leaves no screen visible before the push arrives.
        controller.pause();
        api(other, "DELETE", "chats", null);
        deliverPushes(ME);
        // No screen is started and MainActivity keeps running; the push only produces notification
        // id 22.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(22));
    }

    @Test
    public void leavingTheChatWipesItAndBackClosesTheDrawerThenExitsOnTheSecondPress() throws Exception {
        String other = chatWithOther(signIn());
        api(other, "POST", "chats/messages", Collections.singletonMap("message", "hola"));
        // This builds MainActivity directly and waits on bubbles rather than using chatController.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        idleUntil(bubbleCount(main, 1));
        main.msg.setText("para ti");
        // "para ti" is sent but never read by OTHER.
        main.send.performClick();

        controller.pause();
        // Pausing empties the bubble list at once.
        assertEquals(0, bubbles(main).getChildCount());
        // The server is also wiped: OTHER's read ends up as "200 []", with even the unread "para
        // ti" gone.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(other, "GET", "chats/messages", null).equals("200 []");
            }
        });
        controller.resume();

        // The settings button opens the drawer on the right.
        main.settings.performClick();
        settle(main.drawerLayout);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // While the drawer is open, back only closes it and the activity keeps running.
        main.onBackPressed();
        settle(main.drawerLayout);
        assertFalse(main.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertFalse(main.isFinishing());
        // With the drawer closed, the first press shows the toast and the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Pulsa dos veces para salir de la aplicacion", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
