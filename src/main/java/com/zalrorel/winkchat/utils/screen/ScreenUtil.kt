package com.zalrorel.winkchat.utils.screen

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp conversion with the system's display metrics, for places that have no context at hand.
 */
object ScreenUtil {

    @JvmStatic
    fun dip2px(dpValue: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().displayMetrics).toInt()
}
