/*
 * Back-button listener: for each click let through by OnPreventRepeatedClickListener, it reports a
 * null view via uploadNullPointerException and still calls monBackPressed.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class UserInfoBackClickListener(var v: View, var time: Int, timer: Int, var activity: UserInfoActivity)
    : OnPreventRepeatedClickListener(timer) {
    override fun onPreventClick(v: View?) {
        if (v == null) {uploadNullPointerException()}
        this@UserInfoBackClickListener.activity.monBackPressed()
    }
}
