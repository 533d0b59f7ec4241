/*
 * Attachment for the call.discard action, holding a random id and a call duration. parseData reads
 * both values with getIntValue, which gives 0 for a missing key, so a payload holding only
 * duration 30 yields random_id 0. packData writes both values back under the same keys, so a pack
 * then parse round trip keeps them.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

public class CallInfoAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "call.discard";
    private int random_id;
    private int duration;

    public int getRandom_id() {
        return random_id;
    }

    public void setRandom_id(int random_id) {
        this.random_id = random_id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public CallInfoAttachment() {
        super(ACTION_TYPE);
    }


    @Override
    protected void parseData(JSONObject data) {
        random_id = data.getIntValue("random_id");
        duration = data.getIntValue("duration");
    }

    @Override
    protected JSONObject packData() {
        JSONObject send = new JSONObject();
        send.put("random_id", random_id);
        send.put("duration", duration);
        return send;
    }

}
