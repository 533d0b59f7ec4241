/*
 * Holds one chat message ready for display. It wraps an IM SDK IMMessage and adds the direction,
 * status, time, media paths, translation, custom attachment and clickable text ranges used when
 * rendering it. msgType starts as text, and the content setters for text, local image and custom
 * data each overwrite it, so the type follows whichever of them ran last. getTime substitutes the
 * current clock when no time has been set.
 */
package com.zalrorel.winkchat.model.beans;

import android.content.Intent;

import com.zalrorel.winkchat.model.extension.CustomAttachment;
import com.zalrorel.winkchat.view.msg.item.P2PItemType;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class Msg {


    private P2PItemType itemType;
    /**
     * Starts as text. setShowContent, setLocalImage and setCustomData each overwrite it, and
     * setMsgType sets it directly.
     */
    private MsgTypeEnum msgType = MsgTypeEnum.text;
    private String uuid;
    private MsgDirectionEnum type;
    /**
     * Read and written through getTranslate and setTranslate, not through getter names that match
     * the field.
     */
    private String trans;
    private String thumb;
    private MsgStatusEnum msgStatus;
    /**
     * Boxed so that an unset time stays null; getTime handles that case.
     */
    private Long time;
    private CustomAttachment customData;
    private String title;
    private String url;
    private String showContent;
    private List<MutiClick> clicks;
    /**
     * Kept separately from clicks; setClicks does not change this flag.
     */
    private boolean multiClick;

    /**
     * The wrapped SDK message, assigned only by the constructor.
     */
    public IMMessage imMsg;

    /**
     * Sets only uuid, direction and the SDK message. Every other field stays null or false, and
     * msgType stays text until a setter runs.
     */
    public Msg(String uuid, IMMessage imMsg, MsgDirectionEnum type) {
        this.uuid = uuid;
        this.type = type;
        this.imMsg = imMsg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShowContent() {
        return showContent;
    }

    /**
     * Forces msgType back to text even after an image or custom setter has run. For example,
     * setLocalImage(path) followed by setShowContent(s) gives a text message whose url and thumb
     * still hold path.
     */
    public void setShowContent(String showContent) {
        this.msgType = MsgTypeEnum.text;
        this.showContent = showContent;
    }

    public boolean isMultiClick() {
        return multiClick;
    }

    public void setMultiClick(boolean multiClick) {
        this.multiClick = multiClick;
    }

    public List<MutiClick> getClicks() {
        return clicks;
    }

    public void setClicks(List<MutiClick> clicks) {
        this.clicks = clicks;
    }

    public void setType(MsgDirectionEnum type) {
        this.type = type;
    }

    public MsgDirectionEnum getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTranslate() {
        return trans;
    }

    public void setTranslate(String trans) {
        this.trans = trans;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Uses one local path for both the full image and the thumbnail, and switches msgType to
     * image.
     */
    public void setLocalImage(String url) {
        this.msgType = MsgTypeEnum.image;
        this.url = url;
        this.thumb = url;
    }


    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    /**
     * Unboxes time when it is set. Otherwise it returns System.currentTimeMillis(), so an unset
     * time reads as "now" and gives a different value on each call.
     */
    public long getTime() {
        return time == null ? System.currentTimeMillis() : time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public CustomAttachment getCustomData() {
        return customData;
    }

    /**
     * Switches msgType to custom. customData stays stored even if a later setter changes the type.
     */
    public void setCustomData(CustomAttachment customData) {
        this.msgType = MsgTypeEnum.custom;
        this.customData = customData;
    }

    public P2PItemType getItemType() {
        return itemType;
    }

    public void setItemType(P2PItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * One clickable range of the message text, given by start and end positions with an Intent
     * attached. No check ties start to end.
     */
    public static class MutiClick {

        private Intent intent;
        private int start;
        private int end;

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }

}
