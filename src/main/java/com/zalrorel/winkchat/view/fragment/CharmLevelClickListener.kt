/*
 * Opens the charm-level web page in HtmlActivity for the given user. The interval goes to
 * OnPreventRepeatedClickListener, and onPreventClick fills the intent with the user id, page URL
 * and title, then starts it from the anchor view's activity.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class CharmLevelClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val anchorView: View,
    private val isAddSingleTopFlag: Boolean,
    private val fragment: MeFragment,
    private val userInfo: UserInfo?
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A missing clicked view is only reported; the page is still opened
        if (v == null) {
            uploadNullPointerException()
        }
        // The context comes from anchorView rather than the clicked view, so a null v still
        // reaches startActivity.
        val context: Context = anchorView.getActivity() as Context
        val openWithOut = Intent(context, HtmlActivity::class.java)
        openWithOut.putExtra(HtmlActivity.user_id_key, userInfo?.id)
        openWithOut.putExtra(
            HtmlActivity.open_url_key,
            "https://static.example/pages/lvl/charm.html"
        )
        // fragment.getString requires the fragment to be attached to a context.
        openWithOut.putExtra(
            HtmlActivity.def_title_key,
            fragment.getString(R.string.UserInfo_CharmLevel)
        )
        // With this flag, an HtmlActivity already at the top of the task receives this intent
        // instead of a new instance being created.
        if (isAddSingleTopFlag) openWithOut.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context.startActivity(openWithOut)
    }
}
