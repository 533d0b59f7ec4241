/*
 * Click action that starts translating the message at curSelectIndex and then closes the popup; a
 * null view is reported through uploadNullPointerException, but the translation still runs.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class StartTranslateClickListener(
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
