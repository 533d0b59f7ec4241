/*
 * Logs a Me_click_mywallet event and opens MyWalletActivity on a default page chosen from the
 * current user's gender.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyWalletActivity

class MeWalletClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        fragment.activity?.let {
            justFirebaseEvent(it, "Me_click_mywallet")
        }
        // The page is 0 unless gender is 2, in which case it is 1. A null userInfo compares
        // unequal to 2, so the page stays 0.
        var defaultPage = 0
        if(UserManager.getInstance().userInfo?.gender == 2) {
            defaultPage = 1
        }
        // requireContext throws if the fragment is detached. The built intent is started from the
        // fragment.
        MyWalletActivity.Builder().setDefaultPage(defaultPage).build(fragment.requireContext()).apply {
            fragment.startActivity(this)
        }

    }

}
