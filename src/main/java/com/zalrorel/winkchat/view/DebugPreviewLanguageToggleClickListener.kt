/*
 * Click handler that flips the cached previewLanguage int between 0 and 1, then calls
 * changeListener so the caller can refresh, for example by relabelling through
 * DebugPreviewLanguageLabelAction.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class DebugPreviewLanguageToggleClickListener(
    private val view: View,
    private val time: Int,
    interval: Int,
    private val changeListener: () -> Unit
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        // Any nonzero value, such as 2, becomes 0.
        CacheManager.putInt("previewLanguage", if (CacheManager.getInt("previewLanguage", 0) == 0) 1 else 0)
        changeListener()
    }
}
