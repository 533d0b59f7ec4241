package com.zalrorel.winkchat.model.beans;

/**
 * A user this user has talked with, the rating given (star) and when (seconds, as text).
 */
public class Talked {
    public String id;
    public User user;
    public float star;
    public String time;
}
