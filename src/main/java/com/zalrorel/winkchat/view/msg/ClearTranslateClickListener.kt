/*
 * Click action that clears the translation of the message at curSelectIndex and then closes the
 * popup; a null view is reported but does not stop the action.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ClearTranslateClickListener(
    val view: View,
    val time: Int,
    interval: Int,
    val fragment: P2PChatFragment
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        fragment.clearTranslate(fragment.curSelectIndex)
        fragment.clearPopupWindow()
    }
}
