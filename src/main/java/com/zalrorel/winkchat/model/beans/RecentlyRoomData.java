/*
 * Room list payload with one extra my_room entry.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class RecentlyRoomData {
    public List<RoomListItem> rooms;
    // 我的房间
    public RoomListItem my_room;
}
