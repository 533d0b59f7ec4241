package com.zalrorel.winkchat.model.beans;

/**
 * What happened while the user was away: new likes, likes of moments and gifts.
 */
public class OffMessageCountBean {
    public int likes;
    public int moment_likes;
    public int gifts;
}
