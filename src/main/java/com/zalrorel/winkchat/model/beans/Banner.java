/*
 * Public fields for one banner: int id, url, int scene and a Photo.
 */
package com.zalrorel.winkchat.model.beans;

public class Banner {
    public int id;
    public String url;
    public int scene;
    public Photo photo;
}
