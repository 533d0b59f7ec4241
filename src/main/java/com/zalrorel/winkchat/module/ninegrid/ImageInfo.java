package com.zalrorel.winkchat.module.ninegrid;

import java.io.Serializable;

/**
 * One picture of a nine-grid: its thumbnail and big image urls, its size, and whether it is a
 * private photo (owner uid, media id mid, locked until paid with coin).
 */
public class ImageInfo implements Serializable {
    private String thumbnailUrl;
    private String bigImageUrl;
    public int imageViewWidth;
    public int imageViewHeight;
    public boolean isPrivate;
    public boolean locked;
    public String uid = "";
    public long mid;
    public int coin;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
