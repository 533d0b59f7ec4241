/*
 * Represents one conversation entry: contact id, nickname, avatar, last message content and type,
 * unread count and several flags. setTime turns a millisecond timestamp into the display string
 * that getTime returns, using today's midnight as the cut-off. For the yesterday case it asks
 * AppManager for the current Activity to load localized text. The other members are plain
 * accessors, and several isX/getX pairs return the same field.
 */
package com.zalrorel.winkchat.model.beans;

import android.app.Activity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.AppManager;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;


public class ChatRecord {

    private String contactId;
    private String avater;
    private String chaterNick;
    private String content;
    private String msgTime;
    private MsgTypeEnum msgType;
    private boolean isVip;
    @Deprecated
    private boolean isOnline;
    private String recentMessageId;
    private long messageId;
    private boolean isMutual;
    public List<Long> effect_ids;
    public int customType;
    public boolean gender;
    public boolean is_official=false;

    private boolean isSystem;

    public int viplvl;
    public int roomId=0;
    public SessionTypeEnum sessionType;


    public void setVip(boolean vip) {
        isVip = vip;
    }

    @Deprecated
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getChaterNick() {
        return chaterNick;
    }

    public void setChaterNick(String chaterNick) {
        this.chaterNick = chaterNick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getTime() {
        return msgTime;
    }

    /**
     * 今天：时间
     * 昨天：昨天
     * 早于昨天：MM-dd
     */
    public void setTime(long time) {
        // Builds today's midnight in the default time zone, with milliseconds cleared.
        Date curDate = new Date();
        curDate.setHours(0);
        curDate.setMinutes(0);
        curDate.setSeconds(0);
        // Integer division followed by multiplication drops the sub-second part, e.g.
        // 1700000000123 becomes 1700000000000.
        curDate.setTime(curDate.getTime() / 1000 * 1000);

        Date msgDate = new Date(time);

        String str = "";

        // Any time at or after today's midnight counts as today, including future timestamps,
        // which also get HH:mm.
        if (time >= curDate.getTime())//今天
        {
            // SimpleDateFormat uses the default locale and time zone, the same zone the Date
            // setters used to build midnight.
            str = new SimpleDateFormat("HH:mm").format(msgDate);
        } else if (time >= curDate.getTime() - 1000 * 60 * 60 * 24)//昨天
        {
            // Covers the 24 hours before today's midnight. The clock time is set first so that,
            // when no Activity is available, the row still shows HH:mm instead of an empty string.
            str = new SimpleDateFormat("HH:mm").format(msgDate);
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity != null) {
                // Replaces the clock time with the localized R.string.IM_Yesterday text from the
                // current Activity's resources.
                str = (String) activity.getResources().getText(
                        R.string.IM_Yesterday);
            }
        } else//其他日期
        {
            // Older messages show only month and day, e.g. 03-07, with no year.
            str = new SimpleDateFormat("MM-dd").format(msgDate);
        }

        // Only the formatted text is kept; the raw timestamp is not stored, so getTime returns the
        // display string.
        msgTime = str;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    private boolean isAddFriend = false;

    public boolean getIsAddFriend() {
        return isAddFriend;
    }

    public void setIsAddFriend(boolean isAddFriend) {
        this.isAddFriend = isAddFriend;
    }

    /**
     * Starts at 0 and changes only through setUnreadCount; no counting happens in this class.
     */
    private int unreadCount = 0;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * Returns the same field as isVip; both accessor styles read one value.
     */
    public boolean getVip() {
        return isVip;
    }

    @Deprecated
    public boolean isOnline() {
        return isOnline;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public boolean isMutual() {
        return isMutual;
    }

    /**
     * Same value as isMutual, under the getter-style name.
     */
    public boolean getMutual() {
        return isMutual;
    }

    public void setMutual(boolean mutual) {
        isMutual = mutual;
    }

    public boolean isSystem() {
        return isSystem;
    }

    /**
     * Same value as isSystem, under the getter-style name.
     */
    public boolean getSystem() {
        return isSystem;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

}
