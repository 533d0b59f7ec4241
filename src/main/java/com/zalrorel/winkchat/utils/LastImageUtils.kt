package com.zalrorel.winkchat.utils

import android.content.Context
import android.provider.MediaStore

/**
 * The newest picture of the phone's gallery.
 */
object LastImageUtils {

    /**
     * Id and path of the newest picture, or null when there is none.
     */
    @JvmStatic
    fun getLatestPhoto(context: Context): Pair<Long, String>? {
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use {
            if (it.moveToFirst()) return Pair(it.getLong(0), it.getString(1))
        }
        return null
    }
}
