/*
 * Turns an image path into a local file so the image can be sent.
 */
package com.zalrorel.winkchat.view.msg

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.utils.cancelAndThrow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.upload
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Fetches the image through Glide and remembers its local file path in the cache
internal suspend fun CoroutineScope.loadImageFile(fragment: Fragment, path: String): File = try {
    // submit().get() blocks until Glide has the file, which is why sendImage calls this under
    // withIO.
    val file = Glide.with(fragment).asFile().load(path).submit().get()
    CacheManager.put(path, file.absolutePath)
    file
} catch (e: Exception) {
    // On failure the error is reported and a send-failed toast is shown. cancelAndThrow then stops
    // the caller instead of returning a file.
    upload(e)
    showToast(R.string.Error_MessageSendFailed)
    cancelAndThrow()
}
