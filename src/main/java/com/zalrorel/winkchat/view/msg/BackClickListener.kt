/*
 * Closes the chat screen on a click by calling onBackPressed on the activity that hosts the
 * P2PChatFragment.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 返回事件
 */
class BackClickListener(v: View, private val time: Int, private val delay: Int, val fragment: P2PChatFragment): OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        // When the fragment is detached, activity is null and the click does nothing.
        fragment.activity?.onBackPressed()
    }

}
