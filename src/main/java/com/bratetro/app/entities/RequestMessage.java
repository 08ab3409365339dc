package com.bratetro.app.entities;

/**
 * A chat request as the server sends it. user is the other side's phone, status is "PE" (pending)
 * or "RE" (rejected), and incoming is seen from this user.
 */
public class RequestMessage {
    private int id;
    private String user;
    private String status;
    private boolean incoming;

    public int getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getStatus() {
        return status;
    }

    public boolean isIncoming() {
        return incoming;
    }
}
