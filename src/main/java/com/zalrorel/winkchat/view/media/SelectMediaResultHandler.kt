package com.zalrorel.winkchat.view.media

import android.content.Intent
import android.os.Build
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) path = AndroidQTransformUtils.getPathToAndroidQ(activity, "${System.currentTimeMillis()}$fileName", this)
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
}
