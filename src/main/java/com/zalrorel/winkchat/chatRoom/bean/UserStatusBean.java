/*
 * Holds a user's link state and mute value. The constructor sets only those two fields, so info
 * stays null until it is assigned.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.view.audio.room.model.LinkState;

public class UserStatusBean {

    public LinkState state;
    public int mute;
    public UserInfo info;


    public UserStatusBean(LinkState state, int mute) {
        this.state = state;
        this.mute = mute;
    }




}
