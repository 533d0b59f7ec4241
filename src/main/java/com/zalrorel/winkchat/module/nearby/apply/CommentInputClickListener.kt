/*
 * Handles a debounced tap on the comment entry for logged-in users. It focuses the comment field,
 * restores the default hint, sets curParentComment to 0 and opens the soft keyboard. It then
 * closes any open emoji panel.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CommentInputClickListener(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val activity: DynamicDetailActivity
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        // judgeLoginAndShowDialog returns a pair whose first value is the login state; a user who
        // is not logged in gets nothing beyond that call.
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first == UserManager.LoginState.LOGINED)
            activity.apply {
                // Focusability is set before requestFocus, because Android refuses focus to a view
                // that is not focusable.
                findViewById<EditText>(R.id.nearby_comment_et).isFocusable = true
                findViewById<EditText>(R.id.nearby_comment_et).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.nearby_comment_et).requestFocus()
                findViewById<EditText>(R.id.nearby_comment_et).setHint(R.string.Comment_Publish)
                // Zero is stored on each tap, whatever curParentComment held before.
                curParentComment = 0
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // showSoftInput acts on the focused view, so it must follow requestFocus.
                imm.showSoftInput(
                    findViewById<EditText>(R.id.nearby_comment_et),
                    0
                )
                findViewById<LinearLayout>(R.id.dynamic_comment_layout).requestLayout()
                emojiViewController?.dismiss()
            }
    }
}
