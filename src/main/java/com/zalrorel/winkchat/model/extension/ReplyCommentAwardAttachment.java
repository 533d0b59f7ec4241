/*
 * Carries a "newcomment" payload that is filled by the constructor from a raw JSON string.
 * parseData ignores its input and packData returns an empty object, so scene_id, scene and user do
 * not survive packing.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.User;

/**
 * {"scene_id":238739, "user":{"id":"1516146207.0611271","name":"Sample User","photo":{"id":79,"small_url":"http://im.example:8080/photos/a6/fd/e4f66a62d6d08c96242471167c8e/s10266.jpg","big_url":"http://im.example:8080/photos/a6/fd/e4f66a62d6d08c96242471167c8e/10266.jpg","hash":"e4f66a62d6d08c96242471167c8e"}}, "scene":"feed"}

 */
public class ReplyCommentAwardAttachment extends CustomAttachment {

   // 评论回复发送


    public static String ACTION_TYPE = "newcomment";

    public long scene_id;
    public String scene;

    public User user;



    /**
     * The app's Gson parses json into a temporary instance, and its three public fields are copied
     * here. scene_id is a primitive long, so it stays 0 unless that parse sets it.
     */
    public ReplyCommentAwardAttachment(String json) {
        super(ACTION_TYPE);

        Gson gson = new Gson();
        ReplyCommentAwardAttachment replyCommentAwardAttachment = gson.fromJson(json, ReplyCommentAwardAttachment.class);

        scene_id = replyCommentAwardAttachment.scene_id;
        scene = replyCommentAwardAttachment.scene;
        user = replyCommentAwardAttachment.user;

    }

    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

}
