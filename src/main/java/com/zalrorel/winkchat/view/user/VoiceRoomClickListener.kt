/*
 * Handles a tap that takes the user into the viewed user's audio room. It first asks for
 * RECORD_AUDIO through PermissionsUtil. Only once that is granted does it log the info_voice_room
 * event, raise BaseAudioRoomActivity.msgID and enter the room given by info.roomid. In the
 * onPermissionNotAsking case it shows a reminder dialog about the microphone permission instead,
 * and does not enter the room.
 */
package com.zalrorel.winkchat.view.user

import android.Manifest
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

class VoiceRoomClickListener(
    private val view: View,
    private val time: Int,
    interval: Int,
    private val info: UserInfo,
    private val block: UserInfoDataBlock,
) :
    OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        PermissionsUtil.requestPermission(
            block.activity,
            object : PermissionsUtil.OnOkPermissionCallBack() {
                override fun onPermissionOk() {
                    block.activity.actionEvent2("info_voice_room")
                    // msgID is reached through the class rather than an instance, so it is shared,
                    // and it goes up by one before each room entry made from here.
                    BaseAudioRoomActivity.msgID++
                    RoomUtils.enterRoom(block.activity, info.roomid)

                }

                // The guide text is built from Permission_OpenPermissionGuide with the
                // Permission_Micro name filled in, and no room is entered on this path.
                override fun onPermissionNotAsking(permission: String) {
                    PermissionsUtil.showRemindDialog(
                        block.activity,
                        block.activity.getString(
                            R.string.Permission_OpenPermissionGuide,
                            block.activity.getString(R.string.Permission_Micro)
                        )
                    )
                }
            }, Manifest.permission.RECORD_AUDIO
        )

    }
}
