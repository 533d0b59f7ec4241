/*
 * Routes a tap on seats[0] of the room to the activity, either as an empty-seat click or as an
 * avatar click for the seated user.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class FirstSeatClickListener (v: View, time: Int, private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Without a room manager there is no seat data, so the activity closes.
        if (RoomInfoManager.getInstance() == null) {
            activity.finish();
            return
        }
        val userId: String = (RoomInfoManager.getInstance()?.roomData?.seats?.get(0))?.user?.id
            ?: ""
        // A missing seat list, seat or user each yield an empty id here, so each goes down the
        // empty-seat path with -1.
        if (userId == "") {
            activity.doOnEmptyMicrClick(-1)
        } else {
            activity.onAvatarClick(RoomInfoManager.getInstance().roomData.seats[0].user!!.id)
        }
    }
}
