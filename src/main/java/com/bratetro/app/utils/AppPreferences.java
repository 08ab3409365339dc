package com.bratetro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratetro.app.R;

/**
 * The app's stored settings. The context is static and set with setContext, so an instance can be
 * built before its activity has one (StartChatActivity does so in a field initialiser); each
 * getter and setter reads the preferences when it is called.
 */
public class AppPreferences {
    private static final String PREFERENCES = "app_preferences";
    private static final String TOKEN_ACCESS = "token_access";
    private static final String ONBOARDING = "onboarding";
    private static final String CHAT_ACTIVE = "chat_active";
    private static final String PHONE_NUMBER = "phone_number";

    private static Context context;

    public static void setContext(Context context) {
        AppPreferences.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The server's access token, or null before login and after sign out.
     */
    public String getTokenAccess() {
        return preferences().getString(TOKEN_ACCESS, null);
    }

    public void setTokenAccess(String token) {
        preferences().edit().putString(TOKEN_ACCESS, token).apply();
    }

    /**
     * True until the onboarding pages have been seen once.
     */
    public boolean getOnBoarding() {
        return preferences().getBoolean(ONBOARDING, true);
    }

    public void setOnboarding(boolean onBoarding) {
        preferences().edit().putBoolean(ONBOARDING, onBoarding).apply();
    }

    public boolean getChatActive() {
        return preferences().getBoolean(CHAT_ACTIVE, false);
    }

    public void setChatActive(boolean chatActive) {
        preferences().edit().putBoolean(CHAT_ACTIVE, chatActive).apply();
    }

    /**
     * The number of the last login, "" until one is stored.
     */
    public String getPhoneNumber() {
        return preferences().getString(PHONE_NUMBER, "");
    }

    public void setPhoneNumber(String phoneNumber) {
        preferences().edit().putString(PHONE_NUMBER, phoneNumber).apply();
    }

    /**
     * The API server's base URL, from the settings resource.
     */
    public String getApiUrl() {
        return context.getString(R.string.api_url);
    }
}
