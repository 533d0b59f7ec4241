/*
 * Holds one row of a multi-type list: a banner, labels, a room or country codes. Its type is
 * returned as itemType, which lets the list adapter pick the row layout.
 */
package com.zalrorel.winkchat.chatRoom.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.model.beans.Banner
import com.zalrorel.winkchat.model.beans.RoomListItem

class DiscoveryRoomTypeBean : MultiItemEntity {

    override val itemType: Int
        get() = type

    var countryCodes: List<String>? = null

    /**
     * banner 的数据
     */
    var banner: Banner? = null

    /**
     * 标签的数据
     */
    var labels: List<RoomListItem.RoomLabel>? = null

    /**
     * 房间的数据
     */
    var roomListItem: RoomListItem? = null
    /**
     * 实体类的类型
     */
    var type: Int = 0
}
