/*
 * Holds a "mutual_liked" payload of a popup flag and a random_id. parseData reads both and
 * packData writes them back under the same two keys, so packing then parsing keeps both values.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 相互喜欢消息体
 */
public class MutualLikedAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "mutual_liked";

    private boolean popup;
    private int random_id;

    public int getRandom_id() {
        return random_id;
    }

    public void setRandom_id(int random_id) {
        this.random_id = random_id;
    }

    public boolean getPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public MutualLikedAttachment() {
        super(ACTION_TYPE);
    }


    @Override
    protected void parseData(JSONObject data) {

        // getBoolean returns a Boolean that is unboxed into popup, so the payload must carry
        // "popup" or this line throws NullPointerException; a missing random_id becomes 0.
        popup = data.getBoolean("popup");
        random_id = data.getIntValue("random_id");
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsData = new JSONObject();
        jsData.put("random_id", random_id);
        jsData.put("popup", popup);
        return jsData;
    }

}
