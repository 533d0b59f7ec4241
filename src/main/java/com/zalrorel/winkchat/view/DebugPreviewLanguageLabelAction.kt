/*
 * Sets the previewLanguage button text from the cached previewLanguage int: 0, also the default
 * when nothing is stored, gives one label, and any other value gives the other.
 */
package com.zalrorel.winkchat.view

import androidx.appcompat.widget.AppCompatButton
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager

class DebugPreviewLanguageLabelAction(
    private val activity: DebugActivity
) : () -> Unit {
    override fun invoke() {
        val getter : () -> String = {
            if (CacheManager.getInt("previewLanguage", 0) == 0) "使用" else "清除"
        }
        this.activity.findViewById<AppCompatButton>(R.id.previewLanguage).text = getter()
    }
}
