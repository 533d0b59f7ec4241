/*
 * Pairs an AppRoomEvent with an int value ant. Both are set once in the constructor and exposed as
 * public fields.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent;

/**
 * 余额不足提示框点击事件
 *
 */
public class PlateCloseCoinAlertEvent {
    public AppRoomEvent event;
    public int ant;

    public PlateCloseCoinAlertEvent(AppRoomEvent event, int ant) {
        this.event = event;
        this.ant = ant;
    }

}
