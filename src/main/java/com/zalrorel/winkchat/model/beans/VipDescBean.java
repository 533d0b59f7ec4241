/*
 * Describes one entry with a title, description text, an id and an icon. IconBean carries the
 * icon's id, hash and small and big image URLs.
 */
package com.zalrorel.winkchat.model.beans;

public class VipDescBean {
    public static class IconBean {

        public int id;
        public String hash;
        public String small_url;
        public String big_url;
    }

    public String title;
    public String des;
    public IconBean icon;
    public int id;
}
