package com.zalrorel.winkchat.model.beans;

/**
 * A friend as the search list shows it: avatar url, name, number and user id.
 */
public class FriendsInfo {
    public String user_id;
    public String name;
    public String no;
    public String photo;
}
