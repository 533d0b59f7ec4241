/*
 * More-button listener: for each click OnPreventRepeatedClickListener allows, it reports a null
 * view through uploadNullPointerException and then opens the activity's moreDialog regardless.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class UserInfoMoreClickListener(var v: View, var time: Int, timer: Int,   var activity: UserInfoActivity)
    : OnPreventRepeatedClickListener(timer) {
    override fun onPreventClick(v: View?) {
        if (v == null) {uploadNullPointerException()}
        this@UserInfoMoreClickListener.activity.moreDialog()
    }
}
