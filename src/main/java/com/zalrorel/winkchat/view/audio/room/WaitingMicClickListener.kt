/*
 * Shows the waiting-microphone popup anchored on the activity's content view, passing the user
 * style and whether the link state is REQUESTING or LINKED; if the popup is null the tap does
 * nothing further.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.LinkState

class WaitingMicClickListener (v: View, time: Int, private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Both flags compare the same linkState, so at most one of them is true.
        activity.waitingMicroPopupWindow?.show(activity.window.decorView.findViewById<View>(android.R.id.content),activity.userStyle,MicrListManager.linkState == LinkState.REQUESTING,MicrListManager.linkState == LinkState.LINKED)
    }
}
