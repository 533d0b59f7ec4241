package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that can be inflated on Android 5.0 and 5.1, where a WebView built on an activity
 * context whose configuration was changed crashes; there it is built on a fresh configuration
 * context.
 */
class CompatibleWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(fixedContext(context), attrs, defStyleAttr) {

    companion object {
        private fun fixedContext(context: Context): Context =
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                context.createConfigurationContext(Configuration())
            } else {
                context
            }
    }
}
