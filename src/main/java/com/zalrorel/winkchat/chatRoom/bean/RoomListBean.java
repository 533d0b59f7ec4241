/*
 * Holds a room-list response: a flat Rooms block with banners, a banner position that defaults to
 * -1 and a room list, plus groups of rooms by label and the label list with room counts.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.model.beans.Banner;
import com.zalrorel.winkchat.model.beans.Config;

import java.util.List;

public class RoomListBean {

    public Rooms rooms;
    
    public static class Rooms {
        public int banner_pos = -1;
        public List<Banner> banners;
        public List<ChatRoomBean> rooms;
    }
    
    
    public List<HotBean> hots;
    
    
    public static class HotBean {
        public RoomTagBean label;//标签
        public List<ChatRoomBean> rooms;//房间列表
    }

    public  List<RoomTagBean> labelexs;
    
    /**
     * Carries a label list together with an isClearTag flag. The one-argument constructor leaves
     * the flag false.
     */
    public static class RoomRxBean {
        public  List<RoomTagBean> labelexs;
        public  boolean isClearTag;

        public RoomRxBean(List<RoomTagBean> labelexs) {
            this.labelexs = labelexs;
        }

        public RoomRxBean(List<RoomTagBean> labelexs, boolean isClearTag) {
            this.labelexs = labelexs;
            this.isClearTag = isClearTag;
        }
    }
    
    

    public static class RoomTagBean {
        public Config.result.RoomBean.RoomLabelBean label;
        public int room_num;
    }
}
