/*
 * Opens HtmlActivity on a fixed wealth-level page. It passes the user id from fragment.info, the
 * page address and a localized WealthLevel title as extras.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

/**
 * 避免快速多次点击的点击监听.
 */
class MeFragmentWealthLevelClick(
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
        // A null view is only reported, and the page still opens.
        if (v == null) {
            uploadNullPointerException()
        }
        // The !! makes this throw if the fragment is not attached to an activity.
        fragment.activity!!.run {
            val intent = Intent(this, HtmlActivity::class.java)
            // fragment.info?.id yields null when info is not yet set, and that null goes into the
            // extra.
            intent.putExtra(HtmlActivity.user_id_key, fragment.info?.id)
            intent.putExtra(HtmlActivity.open_url_key, "https://assets.chat.example/h5/lvl/riches.html")
            intent.putExtra(HtmlActivity.def_title_key, toText(R.string.UserInfo_WealthLevel))
            startActivity(intent)
        }
    }

}
