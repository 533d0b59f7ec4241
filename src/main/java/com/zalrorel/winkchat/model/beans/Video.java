package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

/**
 * Media of a gift, effect or mall item as the server sends it: the animation url, the mp4 url
 * (m4_url) and the cover pictures.
 */
public class Video implements Serializable {
    private String id;
    private String url;
    private String m4_url;
    private Cover cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getM4_url() {
        return m4_url;
    }

    public void setM4_url(String m4_url) {
        this.m4_url = m4_url;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public static class Cover implements Serializable {
        private String small_url;
        private String big_url;

        public String getSmall_url() {
            return small_url;
        }

        public void setSmall_url(String small_url) {
            this.small_url = small_url;
        }

        public String getBig_url() {
            return big_url;
        }

        public void setBig_url(String big_url) {
            this.big_url = big_url;
        }
    }
}
