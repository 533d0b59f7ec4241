/*
 * Base for the custom attachments. It holds the action type fixed at construction and passes a
 * non-null incoming object through fromJson to the subclass's parseData. It builds outgoing JSON
 * by handing the subclass's packData result to CustomAttachParser.packData, which adds the action
 * key. The constructor is package-private, so only classes in this package can extend it.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件解析封装
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected String type; // 消息类型

    CustomAttachment(String type) {
        this.type = type;
    }

    /**
     * 解析附件数据
     */
    public void fromJson(JSONObject object) {
        if (object != null) {
            parseData(object);
        }
    }

    /**
     * 打包数据
     */
    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    public String getType() {
        return type;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
