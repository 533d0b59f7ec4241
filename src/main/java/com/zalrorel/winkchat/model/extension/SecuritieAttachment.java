/*
 * Holds a "due.bonus" payload of id, coin and expired_at, read by parseData and written back under
 * the same keys by packData.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 定向有奖消息体
 */
public class SecuritieAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "due.bonus";

    private Long id;
    private int coin;
    private int expired_at;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getExpired_at() {
        return expired_at;
    }

    public void setExpired_at(int expired_at) {
        this.expired_at = expired_at;
    }

    public SecuritieAttachment() {
        super(ACTION_TYPE);
    }


    @Override
    protected void parseData(JSONObject data) {
        // id may be null because getLong returns a Long. coin and expired_at come from getInteger
        // and are unboxed into ints, so both keys must be present or parsing throws
        // NullPointerException after id is already set.
        id = data.getLong("id");
        coin = data.getInteger("coin");
        expired_at = data.getInteger("expired_at");
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsData = new JSONObject();
        jsData.put("id", id);
        jsData.put("coin", coin);
        jsData.put("expired_at", expired_at);
        return jsData;
    }

}
