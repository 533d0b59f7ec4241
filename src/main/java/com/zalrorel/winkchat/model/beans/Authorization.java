package com.zalrorel.winkchat.model.beans;

/**
 * Account authorization state. DataBean tells about a ban: when it was made (seconds), for how many
 * days (0 for good), whether the account (type 0) or the device is banned, and why.
 */
public class Authorization {

    public static class DataBean {
        public int created_at;
        public int days;
        public int type;
        public String reason;
    }
}
