package com.zalrorel.winkchat.model.beans;

/**
 * Reply to a photo upload: the id of the stored photo and its picture urls.
 */
public class UpLoadPhotoBean {
    public long id;
    public String big_url;
    public String small_url;

    public long getId() {
        return id;
    }

    public String getSmall_url() {
        return small_url;
    }
}
