/*
 * Sends the chat input on an editor action, inside a block given to YxUtil's checkIsBlackOfDialog
 * with the activity, session id and two string resources, so that call decides whether the send
 * runs.
 */
package com.zalrorel.winkchat.view.msg

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.YxUtil

internal class EditorActionListener constructor(private val fragment: P2PChatFragment) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        YxUtil.getInstance().checkIsBlackOfDialog(
            fragment.activity,
            fragment.sessionId,
            fragment.resources.getString(R.string.Black_SendMessageTitle),
            fragment.resources.getString(R.string.IM_RemoveBlockAndSendMessage)
        ) {
            val str = fragment.requireView().findViewById<EditText>(R.id.chat_input).text.toString()
            // Only an empty string is skipped; whitespace-only text is still cleared and sent.
            if ("" != str) {
                fragment.requireView().findViewById<EditText>(R.id.chat_input).setText("")
                fragment.doSendText(str)
            }
        }
        return true
    }
}
