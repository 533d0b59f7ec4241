package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Intent
import android.view.View

class ClickJumpPreventRepeatedListener(private val v: View, private val time: Int, interval: Int,
                                       private val thisClickJump: View,
                                       private val initIntent: (Intent) -> Unit,
                                       private val isAddSingleTopFlag: Boolean,
                                       private val target: Class<out Activity>) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        val activity = this@ClickJumpPreventRepeatedListener.thisClickJump.activity
        val intent = Intent(activity, target)
        // Runs before the flag is added, so callers cannot clear single-top.
        this@ClickJumpPreventRepeatedListener.initIntent.invoke(intent)
        if (this@ClickJumpPreventRepeatedListener.isAddSingleTopFlag)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }

}
