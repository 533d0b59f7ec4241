/*
 * Handles taps on the chat send button. When sendBtn is fully transparent, the tap is passed to
 * ivOther instead. Otherwise YxUtil checks the session against the block list with a dialog, and
 * it is given a block that reads, clears and sends the input text.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 发送按钮监听
 */
class SendBtnClickListener(v: View, time: Int,private val delay: Int, val fragment: P2PChatFragment
): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        val es = fragment.requireView().findViewById<TextView>(R.id.sendBtn)
        // Only an alpha of exactly 0.0 counts as hidden, so any partial alpha during a fade is
        // treated as visible.
        if(es.alpha==0.0f) {
            fragment.requireView().findViewById<ImageView>(R.id.ivOther).performClick()
        }else{
            YxUtil.getInstance().checkIsBlackOfDialog(fragment.activity, fragment.sessionId,
                fragment.resources.getString(R.string.Black_SendMessageTitle),
                fragment.resources.getString(R.string.IM_RemoveBlockAndSendMessage)) SessionHelper@{
                    val text = fragment.requireView().findViewById<EditText>(R.id.chat_input)
                    val content = text.text.toString()
                    // Only an empty string is skipped; text made only of whitespace is still sent.
                    if ("" == content) {
                        return@SessionHelper
                    }
                    fragment.requireView().findViewById<EditText>(R.id.chat_input).setText("")
                    fragment.doSendText(content)
            }
        }
    }


}
