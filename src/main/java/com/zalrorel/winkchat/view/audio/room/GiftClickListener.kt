/*
 * Opens the gift dialog for a logged-in user, with a list of recipients gathered from the room.
 * The list starts with the user in seats[0] at position 0. It then adds every occupied entry of
 * the on-screen microphone list at its index plus one, and ends with the user in seats[9] at
 * position 9. Empty seats are skipped, so the list can be shorter than the seat count.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class GiftClickListener(v: View, time: Int,private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }

        // Only the LOGINED state goes on; any other state ends the click without opening the gift
        // dialog.
        if ((UserManager.getInstance().judgeLoginAndShowDialog(activity)).first
            == UserManager.LoginState.LOGINED
        ) {
            actionEvent2(activity, "voice_room_gift")
            activity.justFirebaseEvent("Room_Click_gifticon")

            val micrList = activity.findViewById<MicrophoneListView>(R.id.micList)
            val toList = micrList.getMicrList()
            val micrUserInfos: ArrayList<MicrUserInfo> = ArrayList()
            val userInfo = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user
            if (userInfo != null) {
                micrUserInfos.add(
                    MicrUserInfo(
                        userInfo.id, userInfo.name, userInfo.photo.small_url, 0
                    )
                )
            }
            // For example, an occupied entry at list index 2 is added with position 3.
            toList.forEachIndexed { index, it ->
                if (it.user != null) run {
                    micrUserInfos.add(
                        MicrUserInfo(
                            it.user!!.id, it.user!!.name, it.user!!.photo.small_url, index + 1
                        )
                    )
                }
            }
            val lastSeatUser = RoomInfoManager.getInstance()?.roomData?.seats?.get(9)?.user
            if (lastSeatUser != null) {
                micrUserInfos.add(
                    MicrUserInfo(
                        lastSeatUser.id, lastSeatUser.name, lastSeatUser.photo.small_url, 9
                    )
                )
            }
            // The activity is passed as both the first and the third argument, along with whether
            // the room is in single mode.
            GiftDialog.roomShow(
                activity,
                micrUserInfos,
                activity,
                activity.isSingleMode()
            );
        }


    }
}
