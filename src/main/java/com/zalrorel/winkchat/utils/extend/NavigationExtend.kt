package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

/**
 * Opens activity A with the given extras.
 */
inline fun <reified A : Activity> Context.navigation(vararg extras: Pair<String, Any?>) {
    startActivity(Intent(this, A::class.java).putExtras(bundleOf(*extras)))
}
