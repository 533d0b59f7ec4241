/*
 * Holds a "user.suggested" payload of user_id, name and face_url. parseData reads the three
 * strings and packData writes them back under the same keys, so packing then parsing keeps them.
 * With no setters, the fields change only through parseData.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 向用户：用户A推荐用户B，发送给用户A
 */
public class SystemUserSuggestedAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "user.suggested";

    private String user_id;
    private String name;
    private String face_url;


    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getFace_url() {
        return face_url;
    }


    public SystemUserSuggestedAttachment() {
        super(ACTION_TYPE);
    }


    @Override
    protected void parseData(JSONObject data) {
        // Each missing key leaves its field null.
        user_id = data.getString("user_id");
        name = data.getString("name");
        face_url = data.getString("face_url");
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsData = new JSONObject();
        jsData.put("user_id", user_id);
        jsData.put("name", name);
        jsData.put("face_url", face_url);
        return jsData;
    }

}
