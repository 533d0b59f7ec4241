/*
 * Groups a notification with its related feed, comment, reply and moment result objects.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.model.beans.nearby.Feed;

public class NotificationDetail {
    public Notification notification;
    public Feed feed;
    public Comment comment;
    public Comment reply;
    public Moment.result moment;
}
