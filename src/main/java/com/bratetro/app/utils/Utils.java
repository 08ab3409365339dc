package com.bratetro.app.utils;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class Utils {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * An alert with the given title and message and an OK button that closes it.
     */
    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The server's address of the chat image with this name, carrying the access token, for
     * Glide.
     */
    public static GlideUrl urlImage(String name) {
        AppPreferences appPreferences = new AppPreferences();
        return new GlideUrl(appPreferences.getApiUrl() + "chats/images/" + name, new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + appPreferences.getTokenAccess())
                .build());
    }
}
