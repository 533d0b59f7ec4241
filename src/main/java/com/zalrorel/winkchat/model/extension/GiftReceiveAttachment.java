/*
 * Models a gift-receipt chat attachment tagged "item.receive". parseData fills the fields from a
 * JSONObject, packData writes them back under matching keys, and getContent turns them into one
 * line of text. The wording of that text depends on whether the message went out or came in. The
 * preview URL is not read from the payload but is looked up by item_id in the shared Config item
 * map, so parsing needs Config to return a result with an item map.
 */
package com.zalrorel.winkchat.model.extension;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

public class GiftReceiveAttachment extends CustomAttachment {
    public static String ACTION_TYPE = "item.receive";

    public GiftReceiveAttachment() {
        super(ACTION_TYPE);
    }

    private int item_id;
    private String item_preview_url;
    private String item_name;
    private int item_coin;
    private String from;
    private String recv;
    private String title;
    private String message;


    @Override
    protected void parseData(JSONObject data) {
        // getIntValue yields 0 for a missing item_id or item_coin, and getString yields null for
        // any missing text key.
        item_id = data.getIntValue("item_id");
        // The preview URL is taken only when the item, its video, the cover and the small URL are
        // all non-null; otherwise item_preview_url keeps its prior value, which is null on a fresh
        // instance. packData writes item_preview_url, but this method never reads that key back,
        // so a parsed copy gets its preview from the config, not from the payload.
        MallGoodsConfigBean mallGoodsConfigBean = Config.getConfig().getResult().getItemMap().get(item_id);
        if (mallGoodsConfigBean != null && mallGoodsConfigBean.getVideo() != null
                && mallGoodsConfigBean.getVideo().getCover() != null
                && mallGoodsConfigBean.getVideo().getCover().getSmall_url() != null) {
            item_preview_url = mallGoodsConfigBean.getVideo().getCover().getSmall_url();
        }
        from = data.getString("from");
        recv = data.getString("recv");
        item_name = data.getString("item_name");
        title = data.getString("title");
        message = data.getString("message");
        item_coin = data.getIntValue("item_coin");
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsData = new JSONObject();
        jsData.put("item_id", item_id);

        jsData.put("from", from);
        jsData.put("recv", recv);
        jsData.put("item_name", item_name);
        jsData.put("item_preview_url", item_preview_url);

        jsData.put("title", title);
        jsData.put("message", message);
        jsData.put("item_coin", item_coin);

        return jsData;
    }

    /**
     * Outgoing messages format sx_zssp with coin, item name and recipient, in that order; any
     * other direction formats sx_sdsp with sender, coin and item name. A coin count of zero or
     * below is shown as 1, so item_coin 0 prints 1 while item_coin 5 prints 5.
     */
    public CharSequence getContent(Context context, MsgDirectionEnum direction) {
        CharSequence content;
        if (direction == MsgDirectionEnum.Out) {
            content = context.getString(R.string.sx_zssp, item_coin <= 0 ? 1 : item_coin, item_name, recv);
        } else {
            //收到的
            content = context.getString(R.string.sx_sdsp,  from, item_coin <= 0 ? 1 : item_coin, item_name);
        }
        return content;
    }


    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getItem_coin() {
        return item_coin;
    }

    public void setItem_coin(int item_coin) {
        this.item_coin = item_coin;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_preview_url() {
        return item_preview_url;
    }

    public void setItem_preview_url(String item_preview_url) {
        this.item_preview_url = item_preview_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getRecv() {
        return recv;
    }

    public void setRecv(String recv) {
        this.recv = recv;
    }
}
