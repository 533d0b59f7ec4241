/*
 * Click listener that forwards a click to onPreventClick only when at least time milliseconds have
 * passed since the last accepted click; rejected clicks do not move lastTime.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.View

abstract class OnPreventRepeatedClickListener(private val time: Int) : View.OnClickListener {
    var lastTime: Long = 0

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - time) >= lastTime) {
            onPreventClick(v)
            lastTime = currentTime
        }
    }
    abstract fun onPreventClick(v: View?)
}
