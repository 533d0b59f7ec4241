package com.zalrorel.winkchat.chatRoom.bean;

/**
 * Response saying whether a custom room background exists, with its title and photo in data.
 */
public class CheckCustomRoomBgBean {
    /**
     * exist : true
     * data : {"title":"title","photo":{}}
     */

    public boolean exist;
    public RoomBgBean data;

}
