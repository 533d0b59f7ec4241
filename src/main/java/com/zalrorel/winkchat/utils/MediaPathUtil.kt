package com.zalrorel.winkchat.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * File paths for picked content that the media store gives no path for.
 */
object MediaPathUtil {

    /**
     * Copies the content of the uri into the app's cache folder (under its display name) and
     * returns that file's path; null when it can't be read.
     */
    @JvmStatic
    fun getFilePathFromURI(context: Context, uri: Uri?): String? {
        uri ?: return null
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "${System.currentTimeMillis()}"
        val target = File(context.cacheDir, name)
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
                target.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
