/*
 * Opens MallTypeActivity when a click passes OnPreventRepeatedClickListener, which is set up with
 * the given delay.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MallTypeActivity

class MeMallClickListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // activity!! throws if the fragment has no activity, so clicks are expected only while it
        // is attached.
        val context: Context = fragment.activity!!
        context.startActivity(Intent(context, MallTypeActivity::class.java))
    }

}
