package com.zalrorel.winkchat.model.beans;

/**
 * Reply to a login: the user, the app config, the tokens of the server and of the IM, how many
 * likes came while away, and whether the user comes back (greet_back_gift above 0).
 */
public class LoginData {
    public String userid;
    public UserInfo user;
    public Config.result config;
    public String serverToken;
    public String nim_token;
    public int unread_likers;
    public int greet_back_gift;
}
