package com.zalrorel.winkchat.view.media

import android.content.Intent
import android.os.Build
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.AndroidQTransformUtils

/**
 * Handles the picker result. Only the first item is used, and a null or empty list does nothing.
 */
internal object SelectMediaResultHandler : (CameraXActivity, Intent?) -> Unit {

    override fun invoke(activity: CameraXActivity, intent: Intent?) {
        val list = PictureSelector.obtainMultipleResult(intent)
        if (list.isNullOrEmpty()) return
        // Path order: compressed, then cut, then original. A null picks "", which setTheVideoPath
        // rejects as unreadable.
        list[0].apply {
            // From Q the original path is a content address: it is copied into the app's storage, as
            // SelectVideoUtil does, so the write page can read it as a file. A failed copy gives "".
            // The copy runs off the main thread (a large video would freeze the screen), then the
            // item is shown on the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Thread {
                path = AndroidQTransformUtils.getPathToAndroidQ(activity, "${System.currentTimeMillis()}$fileName", this)
                activity.runOnUiThread { show(activity) }
            }.start() else show(activity)
        }
    }

    private fun LocalMedia.show(activity: CameraXActivity) {
        // Anything that is not an image goes to the video path and its length checks.
        if (PictureMimeType.eqImage(mimeType)) {
            activity.handlerPhoto(if (isCompressed) {
                compressPath
            } else if (isCut) {
                cutPath
            } else {
                path
            } ?: "")
        } else {
            activity.setTheVideoPath(if (isCompressed) {
                compressPath
            } else if (isCut) {
                cutPath
            } else {
                path
            } ?: "")
        }
    }
}
