/*
 * Models a "message.rich" payload: a title and content text, a url, a photo with its pixel size, a
 * fullscreen flag and a random_id. parseData reads each of the eight keys and packData writes all
 * eight back under the same names.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

public class SystemDiscountMsgAttachment extends CustomAttachment {

    public static String ACTION_TYPE = "message.rich";

    private int random_id;
    private String title;
    private String content;
    private String url;
    private String photo;
    /**
     * Width and height are kept apart from the photo string and are not checked against it; they
     * are 0 when the payload omits them.
     */
    private int photo_width;
    private int photo_height;
    private boolean fullscreen;

    public int getPhoto_height() {
        return photo_height;
    }

    public int getPhoto_width() {
        return photo_width;
    }

    public void setPhoto_height(int photo_height) {
        this.photo_height = photo_height;
    }

    public void setPhoto_width(int photo_width) {
        this.photo_width = photo_width;
    }

    public int getRandom_id() {
        return random_id;
    }

    public void setRandom_id(int random_id) {
        this.random_id = random_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SystemDiscountMsgAttachment() {
        super(ACTION_TYPE);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    protected void parseData(JSONObject data) {
        // random_id, photo_width and photo_height use getIntValue and so read as 0 when missing,
        // while each String field reads as null.
        random_id = data.getIntValue("random_id");
        title = data.getString("title");
        content = data.getString("content");
        url = data.getString("url");
        photo = data.getString("photo");
        photo_width = data.getIntValue("photo_width");
        photo_height = data.getIntValue("photo_height");
        // getBoolean returns a Boolean that is unboxed into fullscreen. A payload without
        // "fullscreen" therefore throws NullPointerException here, after the seven earlier fields
        // have already been overwritten.
        fullscreen = data.getBoolean("fullscreen");
    }

    /**
     * photo_width and photo_height are written as well, so parsing this output keeps the picture's
     * size. For example, a 640×480 photo comes back as 640×480.
     */
    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put("random_id", random_id);
        object.put("title", title);
        object.put("content", content);
        object.put("url", url);
        object.put("photo", photo);
        object.put("photo_width", photo_width);
        object.put("photo_height", photo_height);
        object.put("fullscreen", fullscreen);
        return object;
    }
}
