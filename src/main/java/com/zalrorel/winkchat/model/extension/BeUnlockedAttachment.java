/*
 * Attachment for the media.unlocked action. The constructor parses the full raw message with Gson
 * into a temporary instance and copies random_id, scene and user from it. parseData ignores its
 * input and packData returns an empty object, so these fields are set only at construction, and
 * toJson carries only the action key.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.User;

public class BeUnlockedAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "media.unlocked";
    public Long random_id;

    public int scene;
    public User user;

    public BeUnlockedAttachment(String msg) {
        super(ACTION_TYPE);
        BeUnlockedAttachment attachment = new Gson().fromJson(msg, BeUnlockedAttachment.class);
        this.random_id = attachment.random_id;
        this.scene = attachment.scene;
        this.user = attachment.user;
    }

    @Override
    protected void parseData(JSONObject data) {
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

}
