/*
 * Gift donation content. Unlike GiftContent, the recipient is a plain string and the count is num.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.Video;

public class GiftDonateContent extends MessageContent {
    public String to;
    public String fromId;
    public String fromName;
    public Video giftImg;
    public String giftName;
    public String toName;
    public int num;

}
