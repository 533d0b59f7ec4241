/*
 * GIF message content: a still image URL, the GIF URL, and whether it has already played.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class GifContent extends MessageContent{
    public GifContent() {
    }

    public GifContent(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String imgUrl;
    public String gifUrl;
    public boolean played;//是否已经播放过
}
