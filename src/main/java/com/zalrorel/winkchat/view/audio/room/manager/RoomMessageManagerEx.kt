/*
 * Exposes a top-level helper to Java as RoomMessageManagerExKt that gates the follow-message
 * countdown on the user's role and seat.
 */
@file:JvmName("RoomMessageManagerExKt")
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

// Starts the follow-message countdown when the room's user sits on the first seat.
fun checkFollowMsgCountDown() {
    RoomMessageManager.getInstance().apply {
        // Guests, owners and super admins are skipped, as are cases where a follow message already
        // exists or the chat-room user id is empty.
        if (userStyle != RoomUserStyle.GUEST && userStyle != RoomUserStyle.OWNER && followMessage == null && userStyle != RoomUserStyle.SUPER_ADMIN && !RoomInfoManager.getInstance().chatRoomInfo.user?.id.isEmpty()) {
            // A missing or empty seat list makes the right side null.
            if (RoomInfoManager.getInstance().chatRoomInfo.user?.id == RoomInfoManager.getInstance().roomData?.seats?.firstOrNull()?.user?.id) {
                followMsgCountDown()
            }
        }
    }
}
