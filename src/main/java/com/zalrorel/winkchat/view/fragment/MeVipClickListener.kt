/*
 * Logs a Me_click_VIP event and opens VIPActivity once a click passes the repeated-click handling.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.VIPActivity

class MeVipClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Logging is skipped when there is no activity, but the start below requires one:
        // activity!! throws when it is null.
        fragment.activity?.let {
            justFirebaseEvent(it, "Me_click_VIP")
        }
        val context: Context = fragment.activity!!
        context.startActivity(Intent(context, VIPActivity::class.java))
    }

}
