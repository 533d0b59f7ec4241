/*
 * Opens the invite page in HtmlActivity, built from a fixed web address and titled with the invite
 * string, once a click passes the repeated-click handling.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class MeInviteClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val fragment: MeFragment
): OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if(v == null) {
            uploadNullPointerException()
        }
        // The intent is built with requireContext, which throws if the fragment is detached. It is
        // then started from the fragment itself.
        HtmlActivity.Builder("https://assets.chat.example/h5/invite/award.html")
                .setTitle(R.string.Sign_InviteTitle.toText())
                .build(fragment.requireContext()).apply {
                    fragment.startActivity(this)
                }
    }

}
