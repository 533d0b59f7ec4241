/*
 * Closes the chat input in the audio room. It dismisses and drops any emoji dialog, hides the
 * input group and the keyboard, then scrolls the message list to its last item.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.EditText

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class InputCloseClickListener(v: View, time: Int,private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.emojiDialog?.dismiss()
        // Clearing the field leaves no dismissed dialog reachable from the activity.
        activity.emojiDialog = null
        activity.findViewById<Group>(R.id.input_layout).visibility = View.GONE
        KeyBoardUtil.HideKeyboard(activity.findViewById<EditText>(R.id.input));
        activity.findViewById<RecyclerView>(R.id.message_list).scrollToPosition(activity.msgAdapter.itemCount - 1);

    }
}
