package com.zalrorel.winkchat.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Screenshots of the app's own windows.
 */
object ShotUtil {

    /**
     * What the activity's window shows now, as a bitmap of the window's size.
     */
    @JvmStatic
    fun shotActivity(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
