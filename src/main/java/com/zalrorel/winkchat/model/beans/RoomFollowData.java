/*
 * Followed rooms, suggested rooms and the user's own room entry.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.ArrayList;

public class RoomFollowData {
    public ArrayList<RoomListItem> rooms;
    public ArrayList<RoomListItem> suggest;
    // 我的房间
    public RoomListItem my_room;
}
