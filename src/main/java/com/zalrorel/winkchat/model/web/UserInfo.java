package com.zalrorel.winkchat.model.web;

/**
 * The user the local web server's test routes take in and hand back as JSON: the account id.
 */
public class UserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
