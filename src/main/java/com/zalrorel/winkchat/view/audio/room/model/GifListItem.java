/*
 * Holds a GIF URL, its image URL and the user it belongs to, all set once in the constructor.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;

public class GifListItem {
    public String gifUrl;
    public String imgUrl;
    public UserInfo userInfo;
    public GifListItem(String gifUrl, String imgUrl, UserInfo userInfo) {
        this.gifUrl = gifUrl;
        this.imgUrl = imgUrl;
        this.userInfo = userInfo;
    }
}
