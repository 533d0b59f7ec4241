/*
 * Attachment for the message.gift action, describing one gift sent between two users. parseData
 * reads the gift id and looks it up through Gift.getGiftOfConfig to fill the price, name, video
 * url and cover thumbnail. The count, sender, receiver and amount come straight from the payload.
 * packData sends only the id, count, users and amount, so name, price, photo and url are derived
 * again from config whenever the message is parsed, not transmitted.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.model.beans.Gift;

public class GiftPresenterAttachment extends CustomAttachment {

    public static String ACTION_TYPE = "message.gift";

    /**
     * Only this id travels in the payload; the next four fields are derived from it in parseData.
     */
    private int giftID;
    private String giftName;//礼物名称
    private String giftPhoto;//小图url
    private int giftPrice;//价格
    private int giftNumStr;//数量
    private String giftUrl;//礼物视频url

    private String toUserName;//接受礼物用户名
    private String toUserID;//接受礼物用户ID

    private String fromUserName;//发出礼物用户名
    private String fromUserID;//发出礼物用户ID
    /**
     * Public and without accessors, unlike the other fields; it is sent and parsed separately from
     * giftNumStr.
     */
    public int amount;

    public GiftPresenterAttachment() {
        super(ACTION_TYPE);
    }


    @Override
    protected void parseData(JSONObject data) {
        giftID = data.getIntValue("giftID");
        // When the lookup returns null, name, price, url and photo keep their previous values,
        // which are null or 0 on a new instance.
        Gift giftBean = Gift.getGiftOfConfig(giftID);
        if (giftBean != null) {
            giftPrice = giftBean.getCoin();
            giftName = giftBean.getName();
            // The photo comes from the video's cover, so a gift without a video gets neither a
            // photo nor a url.
            if (giftBean.getVideo() != null) {
                giftUrl = giftBean.getVideo().getUrl();
                // Each link in the chain is null-checked, so a cover without small_url leaves
                // giftPhoto unchanged.
                if (giftBean.getVideo().getCover() != null && giftBean.getVideo().getCover().getSmall_url() != null) {
                    giftPhoto = giftBean.getVideo().getCover().getSmall_url();
                }
            }
        }
        // getIntValue gives 0 for a missing giftNumStr or amount, while the missing string fields
        // stay null.
        giftNumStr = data.getIntValue("giftNumStr");
        toUserName = data.getString("toUserName");
        toUserID = data.getString("toUserID");
        fromUserName = data.getString("fromUserName");
        fromUserID = data.getString("fromUserID");
        amount = data.getIntValue("amount");
    }

    @Override
    protected JSONObject packData() {
        JSONObject send = new JSONObject();
        // These keys match the ones parseData reads, so a pack then parse round trip keeps all
        // seven values.
        send.put("giftID", giftID);
        send.put("giftNumStr", this.giftNumStr);
        send.put("toUserName", this.toUserName);
        send.put("toUserID", this.toUserID);
        send.put("fromUserName", this.fromUserName);
        send.put("fromUserID", this.fromUserID);
        send.put("amount", this.amount);
        return send;
    }

    public int getGiftID() {
        return giftID;
    }

    public void setGiftID(int giftID) {
        this.giftID = giftID;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftPhoto() {
        return giftPhoto;
    }

    public void setGiftPhoto(String giftPhoto) {
        this.giftPhoto = giftPhoto;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public int getGiftNumStr() {
        return giftNumStr;
    }

    public void setGiftNumStr(int giftNumStr) {
        this.giftNumStr = giftNumStr;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserID() {
        return toUserID;
    }

    public void setToUserID(String toUserID) {
        this.toUserID = toUserID;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserID() {
        return fromUserID;
    }

    public void setFromUserID(String fromUserID) {
        this.fromUserID = fromUserID;
    }
}
