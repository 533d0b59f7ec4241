/*
 * Opens DebugActivity from the fragment when a click passes the repeated-click handling set up
 * with the given delay.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.DebugActivity

class MeDebugClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // requireContext throws IllegalStateException if the fragment is not attached. The
        // fragment, not the context, starts the activity.
        Intent(fragment.requireContext(), DebugActivity::class.java).apply {
            fragment.startActivity(this)
        }
    }

}
