/*
 * Popular rooms payload: banner list, a ranking URL and the room list.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.ArrayList;

public class PopularRoomListData {
    public ArrayList<Banner> banners;
    public String rank_url;
    public ArrayList<RoomListItem> rooms;
}
