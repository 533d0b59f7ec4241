/*
 * Plain data holder for an animated gift message in a room: the sender, a format string with its
 * arguments, the gift, and one FormatBean per language carrying the recipient, amount and type.
 */
package com.zalrorel.winkchat.allGG;

import com.zalrorel.winkchat.model.beans.Gift;

import java.util.List;

public class GgAnimBean {
    public int roomid;
    public String from_user;
    public String format;
    public List<String> args;
    public List<FormatBean> lang_formats;
    public Gift gift;

    public static class FormatBean {
        public int roomid;
        public String from_user;
        public String to_user;
        public String format;
        public List<String> args;
        public Gift gift;
        public int amount;
        public String lang;
        public int type;
    }
}
