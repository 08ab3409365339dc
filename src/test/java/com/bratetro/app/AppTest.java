/*
 * Base class for Robolectric tests that run the app against a local ChatServer, started before
 * each test on the port taken from the api_url resource and stopped after it. Other users act only
 * through HTTP: login trades "idtoken:" plus a phone number for an access token, and api sends
 * Bearer-authorised calls and answers with the status code and body. signIn, then chatWithOther,
 * write preferences and set up an accepted chat so that MainActivity opens straight on the chat.
 * deliverPushes feeds the user's queued push codes to the messaging service. The waiting helpers
 * keep idling the main looper because server answers arrive on other threads.
 */
package com.bratetro.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.MyApplication;
import com.bratetro.app.utils.MyFirebaseMessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import chatserver.ChatServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server replacement, started on the settings port
 * for each test. The other users are played through the server's own API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * ME is the app's own user; OTHER and THIRD are only ever played through login and api.
     */
    static final String ME = "+34600000001";
    static final String OTHER = "+34600000002";
    static final String THIRD = "+34600000003";
    /**
     * One client is shared by every test, and all calls are synchronous (execute), so each helper
     * returns only after the server has answered.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * A new server is made for each test and stopped in stopServer, so no server state outlives a
     * test.
     */
    ChatServer server;

    @Before
    public void startServer() throws Exception {
        // The port comes from the app's own api_url, so the app's requests and these helpers reach
        // the same server.
        server = ChatServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
        // Activities of earlier tests stay registered in the app-wide broadcast manager: start anew.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private, so reflection opens it; setting it to null makes the next
        // getInstance build a fresh manager.
        instance.setAccessible(true);
        instance.set(null, null);
        // With these granted in the shadow application, the app's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // MyApplication's state is static and outlives a single test, so these calls put it into
        // its paused state before each test.
        MyApplication.activityPaused();
        MyApplication.activityInvitationPaused();
    }

    @After
    public void stopServer() {
        server.stop();
        // This drops the FirebaseApp instances so that the next test's application can initialise
        // Firebase again.
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until the condition holds (server answers come from other threads). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // There are at most 500 rounds with a 10 ms sleep each, so roughly 5 s plus idle time pass
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after idling, so callbacks that background threads
            // posted to the main looper have already run.
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    static Intent nextStarted(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent it found.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so a later
                // call sees the next one.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    static boolean shown(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return view.getVisibility() == View.VISIBLE;
    }

    /** Another user's call to the server; answers "code body". */
    static String api(String token, String method, String path, Object json) throws Exception {
        // With no json, a GET gets a null body and any other method gets an empty one, since
        // OkHttp requires a body for POST. Otherwise the object is sent as Gson JSON.
        RequestBody body = json == null ? (method.equals("GET") ? null : RequestBody.create(null, new byte[0]))
                : RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(json));
        // The path is appended as is, so it must be relative and have no leading slash, as in
        // "auth/token".
        Request.Builder request = new Request.Builder().url(apiUrl() + path).method(method, body);
        // A null token sends no Authorization header, as deliverPushes does.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            // Error codes are returned too, not thrown; an empty body gives, for example, "204 ".
            return response.code() + " " + response.body().string();
        }
    }

    static String login(String phone) throws Exception {
        // The form field token is "idtoken:" plus the phone, and the JSON answer's access_token is
        // returned; if that key is missing, the toString call throws.
        Request request = new Request.Builder().url(apiUrl() + "auth/token")
                .post(new FormBody.Builder().add("token", "idtoken:" + phone).build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), java.util.Map.class).get("access_token").toString();
        }
    }

    /** The app's user is signed in as ME, past onboarding; answers ME's access token. */
    static String signIn() throws Exception {
        String token = login(ME);
        AppPreferences preferences = new AppPreferences();
        preferences.setTokenAccess(token);
        preferences.setOnboarding(false);
        preferences.setPhoneNumber(ME);
        return token;
    }

    /** OTHER asks ME for a chat and ME accepts; answers OTHER's access token. */
    static String chatWithOther(String myToken) throws Exception {
        String other = login(OTHER);
        // OTHER requests ME, then ME finds the request's id and accepts it, all server-side.
        api(other, "POST", "requests", java.util.Collections.singletonMap("phone", ME));
        api(myToken, "POST", "requests/" + requestId(myToken) + "/accept", null);
        // The acceptance happened through the API, so the app's chatActive preference is set by
        // hand.
        new AppPreferences().setChatActive(true);
        return other;
    }

    static int requestId(String token) throws Exception {
        String list = api(token, "GET", "requests", null);
        // The regex keeps the digits after the first "id": in the answer; for example, "200
        // [{\"id\":7,...}]" gives 7. (?s) lets .* cross newlines. With no match, the whole string
        // is left and parseInt throws.
        return Integer.parseInt(list.replaceAll("(?s).*?\"id\":(\\d+).*", "$1"));
    }

    /** Hands the user's queued pushes to the app's messaging service, as FCM would. */
    static void deliverPushes(String phone) throws Exception {
        // The phone is URL-encoded, so "+" travels as %2B. substring(4) drops the three-digit
        // status and its space, for example "200 ", before parsing the JSON array of codes.
        String[] codes = new Gson().fromJson(api(null, "GET", "pushes/" + java.net.URLEncoder.encode(phone, "UTF-8"), null).substring(4), String[].class);
        for (String code : codes) {
            // Each code gets a freshly created service instance.
            MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("code", code).build());
        }
        // Idling runs any work the service posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity started as the launcher does, run until it shows the chat. */
    static ActivityController<MainActivity> chatController() throws Exception {
        // setup runs the activity up to resumed; the chat window then appears only after server
        // answers.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(controller.get().chatWindow);
            }
        });
        return controller;
    }

    static MainActivity openChat() throws Exception {
        return chatController().get();
    }

    private static String apiUrl() {
        // This must end in "/" for the relative paths above.
        return RuntimeEnvironment.getApplication().getString(R.string.api_url);
    }
}
