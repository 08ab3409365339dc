package com.bratetro.app.entities;

/**
 * One chat entry as the server sends it. type is "message", "image", "video" or "info"; image and
 * video hold the media reference of those types.
 */
public class ChatMessage {
    private int id;
    private String type;
    private String message;
    private String image;
    private String video;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }
}
