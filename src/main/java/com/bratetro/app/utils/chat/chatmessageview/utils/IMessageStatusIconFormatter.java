package com.bratetro.app.utils.chat.chatmessageview.utils;

import android.graphics.drawable.Drawable;

/**
 * Defines a interface which provides a method for each status with which a drawable resource is
 * assigned.
 */
public interface IMessageStatusIconFormatter {

    /**
     * isLeftMessage is true for messages received from the chat partner.
     */
    Drawable getStatusIcon(int messageStatus, boolean isLeftMessage);

}
