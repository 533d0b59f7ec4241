package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

/**
 * Entry point for opening an external preview of already-known image paths.
 */
object SelectPhotoUtil {

    const val PHOTO_FILE_NAME = "icon.png"

    @JvmStatic
    fun showPhoto(position: Int, photoPaths: List<String>) {
        val activity = AppManager.getAppManager()
            .currentActivity()
        if (activity != null) {
            // Nothing is shown when no activity is current.
            PictureSelector.create(activity)
                .themeStyle(R.style.picture_WeChat_style) // 外部预览（可leftright滑动）图片主题样式
                .isWeChatStyle(true) // 是否开启微信图片选择风格
                .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                .openExternalPreview(position, photoPaths.map { path ->
                    LocalMedia().apply {
                        // Only the path is set, so the preview receives nothing else about each
                        // item; position indexes into photoPaths.
                        this.path = path
                    }
                })
        }
    }
}
