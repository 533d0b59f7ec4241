package com.zalrorel.winkchat.model.beans;

/**
 * 家族消息
 */
public class FamilyAnnouncement {

    public String announcement;//公告内容
    public boolean isManager;//消息的管理权限
    public String avatar;//公布人头像
    /**
     * Stored as a ready-made string. No parsing or formatting happens here.
     */
    public String dateTime;//公布时间
}
