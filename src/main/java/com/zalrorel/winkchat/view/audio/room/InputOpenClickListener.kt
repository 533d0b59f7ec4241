/*
 * Opens the chat input for a signed-in user who may post. Guests get the login prompt, and when
 * the room manager reports that sending is not allowed a banned toast appears instead. Otherwise
 * the input group is shown, the message list jumps to its last item, and ShowInputFocusAction runs
 * with this listener after 100 ms.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

class InputOpenClickListener(v: View, time: Int,private val interval :Int, val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if (activity.userStyle==RoomUserStyle.GUEST){
            UserManager.getInstance().judgeLoginAndShowDialog(activity)
        }else{
            val hasSendMsgPermission = RoomInfoManager.getInstance()?.hasSendMsgPermission()
            // A missing manager yields null, which counts as allowed; only an explicit false
            // blocks the input.
            if ( hasSendMsgPermission != null&&!hasSendMsgPermission) {
                activity.showCustomToast(activity.getString(R.string.Live_PublicScreenBannedSendMessage))
            }else{
                // The select_img view is shown only to the owner or to a user whose link state is
                // LINKED; !== compares the enum constants by identity, which for enums gives the
                // same result as equality.
                if (activity.userStyle != RoomUserStyle.OWNER && MicrListManager.linkState !== LinkState.LINKED) {
                    activity.findViewById<ImageView>(R.id.select_img).visibility = View.GONE
                } else {
                    activity.findViewById<ImageView>(R.id.select_img).visibility = View.VISIBLE
                }
                activity.findViewById<Group>(R.id.input_layout).visibility = View.VISIBLE
                activity.findViewById<RecyclerView>(R.id.message_list).scrollToPosition(activity.msgAdapter.itemCount - 1)
                HandlerPool.postDelayed(100) { ShowInputFocusAction(this).invoke() }
            }
        }

    }
}
