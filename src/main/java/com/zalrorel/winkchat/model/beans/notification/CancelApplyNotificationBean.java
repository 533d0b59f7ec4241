package com.zalrorel.winkchat.model.beans.notification;

/**
 * Notice that a user took back an application.
 */
public class CancelApplyNotificationBean {
    public String user_id;
}
