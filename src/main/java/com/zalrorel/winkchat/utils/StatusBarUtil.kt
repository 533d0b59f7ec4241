package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * Status bar and navigation bar look of an activity.
 */
object StatusBarUtil {

    /**
     * Dark (true) or light (false) status bar icons and text.
     */
    @JvmStatic
    fun darkMode(activity: Activity, dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        var flags = decorView.systemUiVisibility
        flags = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        decorView.systemUiVisibility = flags
    }

    /**
     * Lets the content draw under a transparent status bar, with dark or light icons.
     */
    @JvmStatic
    @JvmOverloads
    fun mergeStatus(activity: Activity, dark: Boolean = true) {
        mergeStatusWithColor(activity, Color.TRANSPARENT)
        darkMode(activity, dark)
    }

    /**
     * Lets the content draw under the status bar, which gets the given color; the icons are dark
     * on a light color and light on a dark one.
     */
    @JvmStatic
    fun mergeStatus(activity: Activity, color: Int) {
        mergeStatusWithColor(activity, color)
        darkMode(activity, ColorUtils.calculateLuminance(color) > 0.5)
    }

    private fun mergeStatusWithColor(activity: Activity, color: Int) {
        val window = activity.window
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = color
    }

    @JvmStatic
    fun setNavigationColor(activity: Activity, color: Int) {
        activity.window.navigationBarColor = color
    }

    /**
     * Height of the system status bar, 0 when the system declares none.
     */
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
}
