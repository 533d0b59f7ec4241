/*
 * Click action that calls startTranslate for the message at curSelectIndex and clears the popup; a
 * null view is only reported, so the translation still runs.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class StartTranslateRepeatClickListener(
    val view: View,
    val time: Int,
    interval: Int,
    val fragment: P2PChatFragment
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        fragment.startTranslate(fragment.curSelectIndex)
        fragment.clearPopupWindow()
    }
}
