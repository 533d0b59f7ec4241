/*
 * Carries an "invite.award" payload whose fields are filled by the constructor from a raw JSON
 * string. parseData leaves them untouched and packData emits an empty object, so random_id, scene,
 * user and diamonds are not carried through packing.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.User;

/**
 * {"random_id":"4761500","scene":"4","user":{"id":"1530789043.0605531","name":"Sample User","photo":{"id":135,"small_url":"http://im.example:8080/photos/0c/f2/0a6ec0b608208914075f7635e8a8/s91919.jpg","big_url":"http://im.example:8080/photos/0c/f2/0a6ec0b608208914075f7635e8a8/91919.jpg","hash":"0a6ec0b608208914075f7635e8a8"}},"diamonds":2}
 */
public class InviteAwardAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "invite.award";

    public Long random_id;
    public int scene;
    public User user;
    public int diamonds;

    /**
     * The app's Gson builds a temporary instance from json, and its four public fields are copied
     * onto this one before that temporary copy is dropped.
     */
    public InviteAwardAttachment(String json) {
        super(ACTION_TYPE);

        Gson gson = new Gson();
        InviteAwardAttachment inviteAwardAttachment = gson.fromJson(json, InviteAwardAttachment.class);

        random_id = inviteAwardAttachment.random_id;
        scene = inviteAwardAttachment.scene;
        user = inviteAwardAttachment.user;
        diamonds = inviteAwardAttachment.diamonds;
    }

    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

}
