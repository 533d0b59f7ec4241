package com.zalrorel.winkchat.chatRoom

import android.text.TextUtils
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

/**
 * Enters a room from its public info, as shown on a profile.
 */
object VoiceRoomEnterUtil {

    /**
     * An open room without a password is entered with the info at hand. Any other room goes
     * through RoomUtils.enterRoom by id, which fetches the full info and then asks for the
     * password, shows the ended-room screen or the sealed toast. The observer is the caller's
     * request owner; RoomUtils uses the activity for its own request.
     */
    @JvmStatic
    fun enterPrivacyRoom(activity: BaseActivity, room: ChatRoomBean, observer: INetObserver) {
        if (room.status == 0 && TextUtils.isEmpty(room.password)) {
            RoomUtils.enterRoom(activity, room)
        } else {
            RoomUtils.enterRoom(activity, room.roomid)
        }
    }
}
