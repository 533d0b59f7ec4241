/*
 * Defines the hot-fix update record and a Java-callable entry point that checks for an update.
 */
package com.zalrorel.winkchat.utils

import android.content.Context

/**
 * 热修复检查更新
 */
object HotFixUtil {
    class HotFixBean(
        var info: String? = null,
        var channel: String? = null,
        var created_at: Int = 0,
        var hash: String? = null,
        var url: String? = null
    )

    /**
     * JvmOverloads adds a Java overload that takes only the context.
     */
    @JvmStatic
    @JvmOverloads
    fun checkAndFix(context: Context, hotFixBean: HotFixBean? = null) {
    }
}
