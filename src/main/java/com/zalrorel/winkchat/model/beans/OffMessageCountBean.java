package com.zalrorel.winkchat.model.beans;

/**
 * What happened while the user was away: new likes, likes of moments and gifts; update_log asks
 * the app to upload its log.
 */
public class OffMessageCountBean {
    public int likes;
    public int moment_likes;
    public int gifts;
    public boolean update_log;
}
