package com.bratetro.app.utils.chat.chatmessageview.models;

/**
 * Represents a message sent by the app user.
 */
public class RightMessage extends Message {
}
