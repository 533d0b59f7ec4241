/*
 * Builds the menu callback for one AudioRoomActivity. Every handler acts on that activity and
 * reads the current room state from the RoomInfoManager singleton. Both toggle requests send the
 * inverse of the flag held there and ignore the success value, so the menu state changes only when
 * the room event arrives. Screens opened for a result use the activity's own request codes, so the
 * activity's result handling receives what they return.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.LiveRoomBgActivity
import com.zalrorel.winkchat.chatRoom.RoomSettingActivity
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.dialog.RoomHostOrMuteDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomManagerPopDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * What the items of the room's manage menu do: the host and mute lists, the room settings and
 * background screens, the seat charm and the public-screen switch (requests; the room event then
 * updates everyone), and for every member the effects switch, the speaker and the music panel.
 */
fun roomManagerCallback(activity: AudioRoomActivity): RoomManagerPopDialog.Callback = object : RoomManagerPopDialog.Callback {

    // Both list dialogs use one class, and the last argument tells them apart: 0 for the host list
    // and 1 for the mute list.
    override fun onClickHostList() {
        RoomHostOrMuteDialog(activity, activity.getString(R.string.Live_HostList), RoomInfoManager.getInstance().hostList, 0).show()
    }

    override fun onClickMuteList() {
        RoomHostOrMuteDialog(activity, activity.getString(R.string.Live_MuteList), RoomInfoManager.getInstance().muteList, 1).show()
    }

    // The settings screen takes its room id from chatRoomInfo.roomid, while the background screen
    // below uses activity.roomId.
    override fun onClickRoomSet() {
        activity.startActivityForResult(
            Intent(activity, RoomSettingActivity::class.java).putExtra("roomId", activity.chatRoomInfo.roomid),
            BaseAudioRoomActivity.REQUEST_EDIT_ROOM
        )
    }

    /** close is true for the charm item shown in room mode 2, where the seat charm is not offered. */
    override fun mikeCharm(close: Boolean) {
        // When closed, no request is sent and the toast is the only effect.
        if (close) {
            activity.showCustomToast(activity.getString(R.string.Common_NotOpenFuncInHere))
            return
        }
        // Requests the opposite of the current charm flag, so a stored false asks for true. The
        // call runs on the io scheduler and its result arrives on the main thread.
        iPost.toggleMicCharm(activity.roomId, !RoomInfoManager.getInstance().isOpenedMikeCharm)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) = Unit
            })
    }

    override fun roomBg() {
        activity.startActivityForResult(
            Intent(activity, LiveRoomBgActivity::class.java).putExtra("id", activity.roomId),
            BaseAudioRoomActivity.REQUEST_ROOM_BG
        )
    }

    // Works like mikeCharm: it requests the inverse of isClearMsging, and the room event carries
    // the actual change.
    override fun roomMsgSwitch() {
        iPost.toggleSilent(activity.roomId, !RoomInfoManager.getInstance().isClearMsging)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) = Unit
            })
    }

    // The tapped icon's id picks the action. Each effects icon writes the opposite of the state it
    // shows under svga_switch, so tapping the open icon stores false. Both speaker icons hand off
    // to the speaker view's own click handler, which does the toggling. Any other icon id does
    // nothing.
    override fun onItemClick(iconRes: Int) {
        when (iconRes) {
            R.mipmap.icon_audio_svga_open -> {
                CacheManager.putBoolean("svga_switch", false)
                activity.showCustomToast(activity.getString(R.string.Live_CloseEffect))
            }
            R.mipmap.icon_audio_svga_close -> {
                CacheManager.putBoolean("svga_switch", true)
                activity.showCustomToast(activity.getString(R.string.Live_OpenEffect))
            }
            R.mipmap.room_speaker_closed, R.mipmap.room_speaker_opened -> activity.findViewById<View>(R.id.speaker).performClick()
            R.mipmap.icon_mus2 -> activity.showMusicView()
        }
    }
}
