/*
 * Image message content: size, normal and large URLs, and a list of URLs.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import java.util.List;

public class ImageContent extends MessageContent{
    public int width;
    public int height;
    public String imgUrl;
    public String imgUrlBig;
    public List<String> imgUrls;
}
