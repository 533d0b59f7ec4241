/*
 * Handles a tap on the dynamic expression control in the audience audio room: guests get the login
 * prompt, and any other user style opens the expression dialog on the activity.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

class DynamicExpressionClickListener(v: View, time: Int, private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is reported, but the handler still goes on.
        if (v == null) {
            uploadNullPointerException()
        }
        if (activity.userStyle==RoomUserStyle.GUEST){
            UserManager.getInstance().judgeLoginAndShowDialog(activity)
        }else{
            activity.showDynamicExpressionDialog()
        }
    }
}
