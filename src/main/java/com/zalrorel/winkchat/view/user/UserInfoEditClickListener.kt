/*
 * Edit-profile listener: each click let through by OnPreventRepeatedClickListener starts
 * UserInfoEditActivityNew. A null view is only reported through uploadNullPointerException and
 * does not stop the launch.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class UserInfoEditClickListener(var v: View, var time: Int, timer: Int,   var activity: UserInfoActivity)
    : OnPreventRepeatedClickListener(timer) {
    override fun onPreventClick(v: View?) {
        if (v == null) {uploadNullPointerException()}
        activity.startActivity(Intent(activity, UserInfoEditActivityNew::class.java))

    }
}
