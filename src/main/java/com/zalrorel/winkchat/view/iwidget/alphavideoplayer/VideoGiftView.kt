package com.zalrorel.winkchat.view.iwidget.alphavideoplayer

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import java.io.File

/** Returns the "alphaVideoGift" directory inside the external cache dir, creating it if needed. */
fun getVideoResourcePath(): String {
    val path = SampleApplicationLike.getApp().externalCacheDir?.absolutePath + File.separator + "alphaVideoGift"
    val file = File(path)
    // mkdirs also creates any missing parent directories, so the gift folder is ready on first
    // use.
    if (!file.exists()) {
        file.mkdirs()
    }
    return file.absolutePath
}
