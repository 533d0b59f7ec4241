/*
 * Handles a tap on the new-message banner: it marks all messages as read, hides the banner and
 * asks the activity to scroll the message list.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MoreMessageClickListener(v: View, time: Int,private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.unReadMsgCount = 0
        // The text is rebuilt from the reset count, so while hidden it reads 0 followed by the
        // new-message label.
        activity.findViewById<TextView>(R.id.more_message).text =
            "${activity.unReadMsgCount}" + activity.getString(R.string.Live_numNewMsg);
        activity.findViewById<TextView>(R.id.more_message).visibility = View.GONE;
        activity.scrollToPosition(true)
    }
}
