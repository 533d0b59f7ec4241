/*
 * Content for MEMBER_IN messages: the entering user's id, nickname and guest flag.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class MemberInContent extends MessageContent {
    public String userId;
    public String nickName;
    public boolean isGuest;

}
