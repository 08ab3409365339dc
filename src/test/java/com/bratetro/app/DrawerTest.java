/*
 * Tests of the menu entries in MainActivity's drawer and of InvitationActivity. Each entry's click
 * is caught as a started intent; that intent is then used to build the target screen, or its
 * action and URL are checked. The invitation tests follow incoming requests through a push, reject
 * and accept on the server, and check that the screen's broadcast receiver is registered only
 * while it is started, by reading LocalBroadcastManager's private action map.
 */
package com.bratetro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratetro.app.adapters.AdapterInvitations;
import com.bratetro.app.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

    /**
     * This returns the intent the click queued, or null if it started nothing.
     */
    static Intent open(MainActivity main, View menuEntry) {
        menuEntry.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuEntriesOpenTheirScreensAndEachExitClosesIt() throws Exception {
        String other = chatWithOther(signIn());
        MainActivity main = openChat();

        // Each screen is built from the intent its menu entry produced, so the intent's extras
        // reach it.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, open(main, main.menuAboutUs)).setup().get();
        assertEquals(aboutUs.getString(R.string.aboutUs), aboutUs.aboutUsTitle.getText().toString());
        aboutUs.imgExit.performClick();
        assertTrue(aboutUs.isFinishing());

        PPolicyActivity policy = Robolectric.buildActivity(PPolicyActivity.class, open(main, main.menuPolicity)).setup().get();
        assertEquals(policy.getString(R.string.privacyPolicyContent), policy.policyContent.getText().toString());
        policy.imgExit.performClick();
        assertTrue(policy.isFinishing());

        // The menu passes "aboutApp" = "settings"; with it, moving the pager to item 3 starts
        // MainActivity and finishes onboarding.
        Intent aboutApp = open(main, main.menuAboutApp);
        assertEquals("settings", aboutApp.getStringExtra("aboutApp"));
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, aboutApp).setup().get();
        onBoarding.viewPager.setCurrentItem(3);
        assertEquals(MainActivity.class.getName(), shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onBoarding.isFinishing());

        // Facebook and Twitter open as ACTION_VIEW intents with fixed URLs.
        assertEquals("https://www.facebook.com/", open(main, main.menuFacebook).getDataString());
        Intent twitter = open(main, main.menuTwitter);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/?lang=es", twitter.getDataString());

        // A confirmed delete starts the request screen, clears chatActive, and ends the chat on
        // the server, where OTHER then gets 204.
        main.menuDeleteChat.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(StartChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(new AppPreferences().getChatActive());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(other, "GET", "chats", null).startsWith("204");
            }
        });
    }

    @Test
    public void invitationsListIncomingRequestsAndReloadOnPush() throws Exception {
        String me = signIn();
        chatWithOther(me);
        final String third = login(THIRD);
        ActivityController<MainActivity> mainController = chatController();
        final MainActivity main = mainController.get();
        // The intent is taken before MainActivity is paused; the paused screen's receiver still
        // handles push 30 below.
        Intent intent = open(main, main.menuRequest);
        mainController.pause();
        final InvitationActivity invitations = Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // OTHER's request was accepted, so none are pending at first.
                return shown(invitations.noRequests);
            }
        });
        assertEquals(invitations.getString(R.string.noRequest), invitations.noRequests.getText().toString());

        // Push 30 reaches the chat screen's receiver, which has the invitations reloaded.
        api(third, "POST", "requests", Collections.singletonMap("phone", ME));
        deliverPushes(ME);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(invitations.recyclerIncomingSetting) && !shown(invitations.noRequests);
            }
        });
        assertEquals(THIRD, RequestsTest.row(invitations.recyclerIncomingSetting, 0, R.id.tv_requestPhone));
        // Rejecting hides the list at once, before the server answers; the server then shows
        // THIRD's request with status "RE".
        RequestsTest.tap(invitations.recyclerIncomingSetting, 0, R.id.tv_reject);
        assertTrue(shown(invitations.noRequests));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(third, "GET", "requests", null).contains("\"status\":\"RE\"");
            }
        });

        String fourth = login(RequestsTest.FOURTH);
        api(fourth, "POST", "requests", Collections.singletonMap("phone", ME));
        // update reloads the list from the server.
        invitations.update();
        // An answer to a reload sent before the rejection may still arrive: wait for both rows.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(invitations.noRequests) && invitations.adapterInvitations.getItemCount() == 2;
            }
        });
        // The rejected request stays listed before the new one.
        assertEquals(RequestsTest.FOURTH, RequestsTest.row(invitations.recyclerIncomingSetting, 1, R.id.tv_requestPhone));
        // Accepting starts MainActivity; on the server, THIRD is left with no chat (204) and ME's
        // chat names FOURTH.
        RequestsTest.tap(invitations.recyclerIncomingSetting, 1, R.id.tv_acept);
        assertEquals(MainActivity.class.getName(), shadowOf(invitations).getNextStartedActivity().getComponent().getClassName());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api(third, "GET", "chats", null).startsWith("204") && api(me, "GET", "chats", null).contains(RequestsTest.FOURTH);
            }
        });
        // The exit button finishes the screen.
        invitations.imgExit.performClick();
        assertTrue(invitations.isFinishing());
    }

    /** How many receivers listen for the action in the app's broadcast manager. */
    private static int receivers(String action) throws Exception {
        // mActions is private; it maps each action to the list of its receiver records.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        // A missing action counts as no receivers.
        return records == null ? 0 : records.size();
    }

    @Test
    public void aRecycledRowShowsTheIncomingInvitationAndOnlyAStartedScreenListens() throws Exception {
        // ME sends a request to THIRD (outgoing) and FOURTH sends one to ME (incoming), with no
        // chat set up.
        String me = signIn();
        login(THIRD);
        api(me, "POST", "requests", Collections.singletonMap("phone", THIRD));
        api(login(RequestsTest.FOURTH), "POST", "requests", Collections.singletonMap("phone", ME));
        ActivityController<InvitationActivity> controller = Robolectric.buildActivity(InvitationActivity.class).setup();
        final InvitationActivity invitations = controller.get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is non-null only once the requests have loaded.
                return invitations.adapterInvitations != null;
            }
        });
        // Row 1 is the hidden sent request; its holder bound again for row 0 shows the invitation.
        RecyclerView.ViewHolder recycled = invitations.adapterInvitations.createViewHolder(invitations.recyclerIncomingSetting, 0);
        // Binding the hidden row first and then row 0 shows that binding sets the invitation view
        // visible again instead of keeping the hidden state.
        invitations.adapterInvitations.bindViewHolder((AdapterInvitations.ViewHolder) recycled, 1);
        invitations.adapterInvitations.bindViewHolder((AdapterInvitations.ViewHolder) recycled, 0);
        assertTrue(shown(recycled.itemView.findViewById(R.id.relative_chatRequest)));

        // After a full stop and restart exactly one receiver is registered, so restarting does not
        // register twice.
        controller.pause().stop().restart().resume();
        assertEquals(1, receivers("client_notifications_broadcast"));
        // Destroying the screen unregisters it.
        controller.pause().stop().destroy();
        assertEquals(0, receivers("client_notifications_broadcast"));
    }
}
