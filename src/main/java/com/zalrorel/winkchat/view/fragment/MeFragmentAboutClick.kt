/*
 * Opens AboutMeActivity from the MeFragment's host activity when onPreventClick fires. The delay
 * is handed to the OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.settings.AboutMeActivity

/**
 * 避免快速多次点击的点击监听.
 */
class MeFragmentAboutClick(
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
        // A null view is reported through uploadNullPointerException. There is no return, so
        // AboutMeActivity still starts.
        if (v == null) {
            uploadNullPointerException()
        }
        fragment.activity!!.run {
            val intent = Intent(this, AboutMeActivity::class.java)
            startActivity(intent)
        }
    }

}
