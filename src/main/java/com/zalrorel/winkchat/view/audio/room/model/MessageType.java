/*
 * Kinds of chat message. ChatMessage.setMessage checks the content class for most of them.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public enum  MessageType {
    TEXT,
    IMAGE,
    MEMBER_IN,
    EXPRESSION,
    GIFT,
    NOTICE,
    GIF,
    FOLLOW,
    CHROMONS,

    FUDAI, //分享进入直播间后开奖以福袋展示中奖者

    LUCK_NUM, //重要全麦非主播用户时，创建主播看到的幸运数字
}
