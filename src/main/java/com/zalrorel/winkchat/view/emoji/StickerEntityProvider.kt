package com.zalrorel.winkchat.view.emoji

import android.content.Context
import com.zalrorel.winkchat.model.beans.initStaticConfig

/**
 * Makes sure the static config that the gift panel's pages are built from (bag entries and the
 * like) is loaded before the panel reads it. Runs off the main thread.
 */
object StickerEntityProvider {
    fun ensureEntities(context: Context) {
        initStaticConfig()
    }
}
