/*
 * Click handler that opens MyPackageActivity from the prize wheel screen; unlike the rule and
 * wallet buttons, it does not check rotateing, so it also opens while the wheel spins.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyPackageActivity

private class OpenMyPackageClickListener(private val view: View,private val time: Int, delay: Int,private val activity: RoomPrizeDrawActivity):OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.startActivity(Intent(activity, MyPackageActivity::class.java))
    }
}
