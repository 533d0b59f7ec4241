package com.zalrorel.winkchat.model.beans;

/**
 * Whether a user is online now.
 */
public class UserStatus {
    public String user_id;
    private boolean online;

    public boolean isOnline() {
        return online;
    }
}
