/*
 * Carries a system message's title and text inside a custom attachment of the message.text type.
 * parseData fills the two fields from a received JSON object, and packData builds an object with
 * the same two keys.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * Plain system message with a title and body text (the rich one is SystemDiscountMsgAttachment).
 */
public class SystemMsgAttachment extends CustomAttachment {

    public static String ACTION_TYPE = "message.text";

    private String title;
    private String content;

    public SystemMsgAttachment() {
        super(ACTION_TYPE);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key leaves the field null.
        title = data.getString("title");
        content = data.getString("content");
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put("title", title);
        object.put("content", content);
        return object;
    }
}
