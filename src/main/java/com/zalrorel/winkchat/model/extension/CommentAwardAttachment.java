/*
 * Attachment for the newcomment action when the top-level scene is feed; for the scene comment,
 * the parser builds ReplyCommentAwardAttachment instead. The constructor parses the whole raw
 * message with Gson and copies scene_id, scene and user. parseData does nothing and packData is
 * empty, so toJson emits only the action key.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.User;

public class CommentAwardAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "newcomment";
    public long scene_id;
    public String scene;

    public User user;

    public CommentAwardAttachment(String msg) {
        super(ACTION_TYPE);
        CommentAwardAttachment attachment = new Gson().fromJson(msg, CommentAwardAttachment.class);
        this.scene_id = attachment.scene_id;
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
