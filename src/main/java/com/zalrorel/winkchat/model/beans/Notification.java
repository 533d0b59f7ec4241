/*
 * One notification entry: id, type and scene codes, creation time, text, optional video or photo,
 * and the sender's id and user info.
 */
package com.zalrorel.winkchat.model.beans;

public class Notification {
    public long id;
    public int type;
    public int scene;
    public long created_at;
    public String content;
    public String title;
    public Video video;
    public Photo photo;
    public String from_id;
    public UserInfo userInfo;
}
