/*
 * Opens MyPackageActivity from the activity that holds clickJumpView, optionally as single top,
 * once a click passes the repeated-click handling.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyPackageActivity

class MePackageClickJumpListener(
        private val view: View,
        private val time: Int,
        delay: Int,
        private val clickJumpView: View,
        private val addSingleTopFlag: Boolean
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The activity comes from clickJumpView, not from the clicked view v.
        val activity = clickJumpView.getActivity()
        Intent(activity, MyPackageActivity::class.java).apply {
            if (addSingleTopFlag) {
                // With this flag, an instance already at the top of the task receives the intent
                // instead of a new instance being created.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }.apply {
            activity.startActivity(this)
        }
    }

}
