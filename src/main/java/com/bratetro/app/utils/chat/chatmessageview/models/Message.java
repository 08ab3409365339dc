package com.bratetro.app.utils.chat.chatmessageview.models;

/**
 * A chat bubble's content. A message is a RightMessage when the app user sent it and a
 * LeftMessage when it came from the chat partner; Builder picks the side.
 */
public abstract class Message {
    private Type type;
    private String messageText;
    private String urlPicture;

    public Type getType() {
        return type;
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * For a picture or video: a local path (it holds "/") or the server's name for it.
     */
    public String getUrlPicture() {
        return urlPicture;
    }

    public enum Type {
        TEXT, PICTURE, VIDEO
    }

    public interface OnBubbleClickListener {
        void onClick(Message message);
    }

    public static class Builder {
        private boolean rightMessage;
        private Type type = Type.TEXT;
        private String messageText;
        private String urlPicture;

        /**
         * The bubbles of MessageView show no user, so the user is not kept.
         */
        public Builder setUser(User user) {
            return this;
        }

        public Builder setRightMessage(boolean rightMessage) {
            this.rightMessage = rightMessage;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setMessageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public Builder setUrlPicture(String urlPicture) {
            this.urlPicture = urlPicture;
            return this;
        }

        /**
         * The bubbles of MessageView show no user icon, so hiding it is all there is to it.
         */
        public Builder hideIcon(boolean hideIcon) {
            return this;
        }

        /**
         * The bubbles of MessageView show no user name, so hiding it is all there is to it.
         */
        public Builder setUsernameVisibility(boolean visible) {
            return this;
        }

        public Message build() {
            Message message = rightMessage ? new RightMessage() : new LeftMessage();
            message.type = type;
            message.messageText = messageText;
            message.urlPicture = urlPicture;
            return message;
        }
    }
}
