package com.bratetro.app.utils;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase from the settings values and keeps which screens are in the foreground, for the
 * push receivers: a chat screen (MainActivity or StartChatActivity) or the invitation screen.
 */
public class MyApplication extends Application {
    private static boolean activityVisible;
    private static boolean activityInvitationVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.setContext(this);
        FirebaseApp.initializeApp(this);
    }

    /**
     * True while any screen that reports itself is shown, the invitation screen included.
     */
    public static boolean isActivityVisible() {
        return activityVisible || activityInvitationVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityInvitationVisible() {
        return activityInvitationVisible;
    }

    public static void activityInvitationResumed() {
        activityInvitationVisible = true;
    }

    public static void activityInvitationPaused() {
        activityInvitationVisible = false;
    }
}
