/*
 * Runs the given CopyIdAction on each click that OnPreventRepeatedClickListener lets through.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MeCopyIdClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val copyIdAction: CopyIdAction
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        // A null view is reported, yet the action still runs.
        if (v == null) {
            uploadNullPointerException()
        }
        copyIdAction.invoke()
    }

}
