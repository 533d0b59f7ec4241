/*
 * Holds a "redpacket" payload of pick_id and txt; parseData reads both keys and packData writes
 * them back unchanged.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 红包消息体
 */
public class RedpacketAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "redpacket";

    private Long pick_id;
    private String txt;

    public Long getPick_id() {
        return pick_id;
    }

    public void setPick_id(Long pick_id) {
        this.pick_id = pick_id;
    }

    /**
     * A null txt, as when the key is missing, is returned as an empty string so callers need no
     * null check; packData still writes the raw value.
     */
    public String getTxt() {
        return txt == null ? "" : txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public RedpacketAttachment() {
        super(ACTION_TYPE);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getLong returns a Long, so pick_id stays null when the key is absent.
        pick_id = data.getLong("pick_id");
        txt = data.getString("txt");
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsData = new JSONObject();
        jsData.put("pick_id", pick_id);
        jsData.put("txt", txt);
        return jsData;
    }

}
