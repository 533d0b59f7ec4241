package com.zalrorel.winkchat.model.beans;

/**
 * A user who liked this user.
 */
public class Liked {
    public long id;
    public User user;
}
