/*
 * Groups rooms by label for a hot-room list, with banners and a label list. banner_pos stays -1
 * unless the data sets it.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.model.beans.Banner;

import java.util.List;

public class HotRoomListBean {

    public int banner_pos = -1;

    public List<Banner> banners;

    
    public List<HotBean> hots;
    
    
    public static class HotBean {
        public RoomListBean.RoomTagBean label;//标签
        public List<ChatRoomBean> rooms;//房间列表
    }

    public  List<RoomListBean.RoomTagBean> labelexs;


}
