/*
 * Passes dp-to-pixel conversion on to ScreenUtil.dip2px.
 */
package com.zalrorel.winkchat.utils

import android.content.Context

/**
 * dp to pixels.
 */
object DensityUtil {

    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int = ScreenUtil.dip2px(context, dpValue)
}
