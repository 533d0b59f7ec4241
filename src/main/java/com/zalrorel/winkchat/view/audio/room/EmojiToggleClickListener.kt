/*
 * Toggles the emoji picker for the room's chat input. When no picker is open, a click shows the
 * input group, swaps the emoji icon and opens an EmojiSelectDialog whose close callback reverses
 * those steps. When a picker is open, a click brings back the keyboard and closes the picker. The
 * activity's emojiDialog field is the only state that decides which branch runs.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class EmojiToggleClickListener(v: View, time: Int, interval: Int, private val activity: AudienceAudioRoomActivity): OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        if (activity.emojiDialog == null) {
            activity.findViewById<ImageView>(R.id.input_emoji).setImageResource(R.mipmap.icon_emoji_s)
            var groupInput = activity.findViewById<Group>(R.id.input_layout)
            groupInput.visibility = View.VISIBLE
            var etChatInput = activity.findViewById<EditText>(R.id.input)
            var emojiLayout = activity.findViewById<LinearLayout>(R.id.emojiLayout)
            activity.emojiDialog = EmojiSelectDialog.createAndShows(etChatInput, emojiLayout, activity, {
                // Clearing the field here lets the next click take the opening branch after the
                // picker closes by itself.
                activity.emojiDialog = null
                var groupInput = activity.findViewById<Group>(R.id.input_layout)
                groupInput.visibility = View.GONE
                var ivEmoji = activity.findViewById<ImageView>(R.id.input_emoji)
                ivEmoji.setImageResource(R.mipmap.icon_emoji_u)
                HandlerPool.postDelayed(300) {
                    activity.scrollToPosition(true)
                }
            }) { activity.sendInputMessage() }
            // Scrolls the message list 700 ms after opening, later than the 300 ms scroll used on
            // close.
            HandlerPool.postDelayed(700) {
                activity.scrollToPosition(true)
            }
        } else {
            var etChatInput = activity.findViewById<EditText>(R.id.input)
            KeyBoardUtil.showKeyboard(etChatInput)
            activity.emojiDialog?.dismiss()
            // Nulled here as well as in the close callback, so the next click opens a new picker.
            activity.emojiDialog = null
        }
    }
}
