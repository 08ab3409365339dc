package com.bratetro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Stores objects as Gson JSON in the default SharedPreferences.
 */
public class TinyDB {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public void putObject(String key, Object object) {
        preferences.edit().putString(key, gson.toJson(object)).apply();
    }

    /**
     * Throws NullPointerException when nothing is stored under the key; callers catch it to take
     * their path for a missing value.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        T value = gson.fromJson(preferences.getString(key, null), classOfT);
        if (value == null) {
            throw new NullPointerException("No object stored under " + key);
        }
        return value;
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
