package com.zalrorel.winkchat.model.beans.notification;

import com.zalrorel.winkchat.model.beans.User;

/**
 * Notice that a user applies (to join the call or the mic); hash tells the request apart.
 */
public class ApplyNotificationBean {
    private User user;
    private String hash;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getHash() {
        return hash;
    }
}
