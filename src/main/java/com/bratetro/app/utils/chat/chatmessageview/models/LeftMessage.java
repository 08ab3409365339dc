package com.bratetro.app.utils.chat.chatmessageview.models;

/**
 * Represents a message received from the chat partner.
 */
public class LeftMessage extends Message {
}
