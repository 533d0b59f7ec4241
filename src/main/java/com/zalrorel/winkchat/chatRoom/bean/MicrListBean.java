/*
 * Describes one mic seat in the room's seat list: the seated user, the mute and lock flags, charm,
 * and display flags.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalrorel.winkchat.model.beans.UserInfo;

public class MicrListBean  implements MultiItemEntity {

    public UserInfo user;
    /**
     * 静音
     */
    public int muted;
    /**
     * 是否被Ban下麦
     */
    public boolean locked;

    public int tag_id;
    public boolean isSelect;
    public boolean isOwer;

    //收到的礼物的魅力值
    public int charm;

    public boolean isClearHeadRing;

    //租借麦位未开始为 true, 开始就为 false
    public boolean zombie;


    public MicrListBean() {

    }

    public MicrListBean(UserInfo user, int muted, boolean locked) {
        this.user = user;
        this.muted = muted;
        this.locked = locked;
    }

    /**
     * Returns 1 for the owner's seat (isOwer true) and 2 for every other seat, so the multi-type
     * adapter can give the owner its own layout.
     */
    @Override
    public int getItemType() {
        if (isOwer) {
            return 1;
        } else {
            return 2;
        }
    }
}
