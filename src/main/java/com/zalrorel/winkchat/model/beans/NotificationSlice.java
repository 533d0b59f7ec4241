/*
 * A list of notifications together with a separate list of user records.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class NotificationSlice {
    public List<Notification> data;
    public List<UserInfo> users;
}
