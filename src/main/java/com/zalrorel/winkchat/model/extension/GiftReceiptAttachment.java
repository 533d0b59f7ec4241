/*
 * Attachment for the gift.receipt action, carrying a sender id, a gift id, an amount, and a
 * moment's id and cover. parseData and packData use the same five keys, so those values survive a
 * round trip. from_name is never read or written by either method and is set only through its
 * setter.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;

public class GiftReceiptAttachment extends CustomAttachment {

    public static String ACTION_TYPE = "gift.receipt";

    /**
     * Held only in memory: an instance built from JSON leaves it null until setFrom_name is
     * called.
     */
    private String from_name;
    private String from_id;

    private int gift_id;
    private int amount;

    private int moment_id;

    private String moment_cover;


    public GiftReceiptAttachment() {
        super(ACTION_TYPE);
    }


    @Override
    protected void parseData(JSONObject data) {
        // The ints use getIntValue, so missing numbers become 0, while missing strings stay null.
        from_id = data.getString("from_id");
        gift_id = data.getIntValue("gift_id");
        amount = data.getIntValue("amount");
        moment_id = data.getIntValue("moment_id");
        moment_cover = data.getString("moment_cover");
    }

    @Override
    protected JSONObject packData() {
        // Key names mirror parseData exactly; renaming one side without the other would make that
        // value arrive as 0 or null.
        JSONObject send = new JSONObject();
        send.put("from_id", this.from_id);
        send.put("gift_id", this.gift_id);
        send.put("amount", this.amount);
        send.put("moment_id", this.moment_id);
        send.put("moment_cover", this.moment_cover);
        return send;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(int moment_id) {
        this.moment_id = moment_id;
    }

    public String getMoment_cover() {
        return moment_cover;
    }

    public void setMoment_cover(String moment_cover) {
        this.moment_cover = moment_cover;
    }
}
