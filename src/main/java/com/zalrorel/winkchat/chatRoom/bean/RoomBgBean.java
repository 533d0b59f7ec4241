/*
 * Pairs a background title with its Photo and has no logic.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.model.beans.Photo;

/**
 * title : title
 * photo : {}
 */

public class RoomBgBean {
    public String title;
    public Photo photo;
}
