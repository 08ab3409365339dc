package com.bratetro.app.utils.chat.chatmessageview.models;

import android.graphics.Bitmap;

/**
 * A chat participant: an id, the name and an optional icon.
 */
public class User {
    private final int id;
    private final String name;
    private final Bitmap icon;

    public User(int id, String name, Bitmap icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
