/*
 * Pairs a user with the RoomWheelGrid entry recorded for that user.
 */
package com.zalrorel.winkchat.model.beans;

public class WheelWinner {

    public UserInfo user;
    public RoomWheelGrid grid;
}
