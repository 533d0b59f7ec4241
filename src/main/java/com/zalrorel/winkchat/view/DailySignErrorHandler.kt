package com.zalrorel.winkchat.view

import android.app.Activity

/**
 * Shows the description as a toast and returns true. hostActivity must be a BaseActivity or the
 * cast throws.
 */
fun dailySignErrorHandler(hostActivity: Activity) = { description: String, code:Int, t:Throwable ->
    (hostActivity as BaseActivity).showCustomToast(description)
    true
}
