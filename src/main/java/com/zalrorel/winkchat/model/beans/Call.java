/*
 * Read-only view of a long id, a User and an int time; the class has no setters.
 */
package com.zalrorel.winkchat.model.beans;

public class Call {

    private long id;
    private User user;
    private int time;

    public long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public int getTime() {
        return time;
    }
}
