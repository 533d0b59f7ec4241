package com.zalrorel.winkchat.module.ninegrid;

/**
 * One photo of a nine-grid: its small and big image URLs, its size, and the private-photo state
 * that NineGridViewWrapper draws (owner uid, media id mid, locked, unlock price in coins).
 */
public class ImageInfo {
    private String thumbnailUrl;
    private String bigImageUrl;
    public int imageViewWidth;
    public int imageViewHeight;
    public boolean isPrivate;
    public boolean locked;
    public String uid;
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
