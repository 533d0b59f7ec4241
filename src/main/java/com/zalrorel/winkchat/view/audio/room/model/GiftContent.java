/*
 * Content of a GIFT message: sender id and name, recipient user and name, gift name and image,
 * count, and an all-members flag.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.Video;

public class GiftContent extends MessageContent {
    public UserInfo to;
    public String fromId;
    public String fromName;
    public boolean isAllMember;
    public Video giftImg;
    public String giftName;
    public String selectedUserId;
    public String toName;
    public int giftNum;//本次送的数量

}
