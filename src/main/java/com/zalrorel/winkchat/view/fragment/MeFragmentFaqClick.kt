/*
 * Opens the FAQ web page in HtmlActivity. The intent is built with HtmlActivity.Builder and titled
 * with the Setting_FAQ string.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

/**
 * 避免快速多次点击的点击监听.
 */
class MeFragmentFaqClick(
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
        // A null view is reported, and the page still opens.
        if (v == null) {
            uploadNullPointerException()
        }
            // This block runs on the fragment itself, so getString and requireContext need it
            // attached. requireContext throws IllegalStateException otherwise.
            fragment.run {
                val url: String = "https://assets.chat.example/h5/faq.html"
                startActivity(HtmlActivity.Builder(url).setTitle(getString(R.string.Setting_FAQ)).build(requireContext()))
            }
    }

}
