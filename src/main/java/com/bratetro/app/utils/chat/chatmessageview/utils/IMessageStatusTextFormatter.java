package com.bratetro.app.utils.chat.chatmessageview.utils;

/**
 * Defines an interface which provides a method for each status from which a string can be
 * obtained.
 */
public interface IMessageStatusTextFormatter {

    /**
     * isLeftMessage is true for messages received from the chat partner.
     */
    String getStatusText(int messageStatus, boolean isLeftMessage);

}
