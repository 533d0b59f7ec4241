/*
 * Holds one discovery response: banners, ccs strings, room labels and rooms, each null until set.
 */
package com.zalrorel.winkchat.chatRoom.bean

import com.zalrorel.winkchat.model.beans.Banner
import com.zalrorel.winkchat.model.beans.RoomListItem

class DiscoveryRoomBean {
    var banners: List<Banner>? = null
    var ccs: List<String>? = null
    var labelexs: List<RoomListItem.RoomLabel>? = null
    var rooms: List<RoomListItem>? = null
}
