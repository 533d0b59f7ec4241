/*
 * Forwards the click to MeFragment.jumpService after reporting a null view. The actual navigation
 * is left to the fragment.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 避免快速多次点击的点击监听.
 */
class MeFragmentJumpServiceClick(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
    /**
     * 点击时执行
     *
     * @param v 当前被点击的视图
     */

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }

        // This is called even when v was null, because the report above does not return.
        fragment.jumpService()

    }

}
