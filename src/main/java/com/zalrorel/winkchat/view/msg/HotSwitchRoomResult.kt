/*
 * Closes the half-screen fragment and switches the audio room to the room returned by a successful
 * request; other outcomes are left to the `NetResult` base class with the given observer.
 */
package com.zalrorel.winkchat.view.msg

import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity

class HotSwitchRoomResult(
    private val observable: INetObserver,
    observer: INetObserver,
    private val activity: FragmentActivity
) : NetResult<ChatRoomBean>(observer) {

    /**
     * The activity must be an `AudioRoomActivity`, or the cast throws; the half fragment is
     * removed before the room switch starts.
     */
    override fun onSuccess(result: ChatRoomBean) {
        (activity as AudioRoomActivity).removeHalfFragment()
        (activity).hotSwitchRoom(result)
    }

}
