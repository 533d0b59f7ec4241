package com.zalrorel.winkchat.module.ninegrid

import android.content.Context

/**
 * Feeds a NineGridView with its photos and receives the taps on them.
 */
open class NineGridViewAdapter(val context: Context, private val imageInfo: List<ImageInfo>) {

    fun getImageInfo(): List<ImageInfo> = imageInfo

    open fun onImageItemClick(context: Context, nineGridView: NineGridView, index: Int, imageInfo: List<ImageInfo?>) {
    }
}
