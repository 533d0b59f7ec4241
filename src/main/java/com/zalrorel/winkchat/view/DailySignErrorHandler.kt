package com.zalrorel.winkchat.view

import android.app.Activity

/**
 * Shows the description as a toast and returns true. thisApply must be a BaseActivity or the cast
 * throws.
 */
fun dailySignErrorHandler(thisApply: Activity) = { description: String, code:Int, t:Throwable ->
    (thisApply as BaseActivity).showCustomToast(description)
    true
}
