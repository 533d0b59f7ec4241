/*
 * Handles taps on the team chat send button with the base class's repeated-click protection. When
 * the send button is fully transparent, the tap is forwarded to the ivOther view. Otherwise the
 * input content, if there is any, is sent as a text message.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class OnSendClickListener(
        private val v: View,
        private val time: Int,
        delay: Int,
        private val fragment: TeamChatFragment,
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        // Only an alpha of exactly 0 redirects the tap; a partly faded button still sends.
        if (fragment.requireView().findViewById<TextView>(R.id.sendBtn).alpha == 0F) {
            fragment.requireView().findViewById<ImageView>(R.id.ivOther).performClick()
        } else
            fragment.getInputContent()?.let { fragment.sendTextMsg(it) }
    }
}
