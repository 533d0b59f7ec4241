/*
 * Opens PictureSelector screens for picking, shooting, previewing and cropping photos, and turns
 * their results into lists of file paths. The BaseActivity entry points first ask for permissions
 * through PermissionsUtil, then build an intent with getSelectPhotoIntent, launch it with
 * jumpForResult2 and pass the resolved paths to the listener. Each picked item resolves to its
 * compressed path if it was compressed, else its cropped path if it was cut, else its original
 * path. The short getSelectPhotoIntent overloads fill in fixed defaults and forward, step by step,
 * to the two full builders.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.extend.getFileUri
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.BaseActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.style.PictureCropParameterStyle
import java.io.File

object SelectPhotoUtil {

    const val PHOTO_FILE_NAME = "icon.png"

    /**
     * Shows PictureSelector's external preview starting at position, over the current foreground
     * activity from AppManager. Nothing is shown when there is no current activity. Each path is
     * wrapped in a LocalMedia that has only its path set.
     */
    @JvmStatic
    fun showPhoto(position: Int, photoPaths: List<String>) {
        val activity = AppManager.getAppManager()
            .currentActivity()
        if (activity != null) {
            PictureSelector.create(activity)
                .themeStyle(R.style.picture_WeChat_style) // 外部预览（可leftright滑动）图片主题样式
                .isWeChatStyle(true) // 是否开启微信图片选择风格
                .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                .openExternalPreview(position, photoPaths.map { path ->
                    LocalMedia().apply {
                        this.path = path
                    }
                })
        }
    }
}

/**
 * SelectPhotoUtil.showPhoto in the call form showZoomImg(urls, position).
 */
fun showZoomImg(urls: List<String>, position: Int) = SelectPhotoUtil.showPhoto(position, urls)

/**
 * Forwards to selectPhotoWithRequest188ByPermissionsCameraAndSd with crop off, no ratio,
 * compression on and gif off. The camera button defaults to false here but to true there.
 */
fun BaseActivity.selectPhotoByPermissionsCameraAndSd(num: Int, isShowCamera: Boolean = false, listener: (BaseActivity, ArrayList<String>) -> Unit) {
    this.selectPhotoWithRequest188ByPermissionsCameraAndSd(num, isShowCamera = isShowCamera, listener = listener)
}

/**
 * Asks for CAMERA and WRITE_EXTERNAL_STORAGE, then starts the system camera to write into a new
 * timestamped file. When the result comes back, the listener receives a one-element list holding
 * that file's absolute path. The returned intent is ignored, so the path is the one chosen before
 * launch.
 */
fun BaseActivity.photographByPermissionsCameraAndSd(listener: (BaseActivity, ArrayList<String>) -> Unit) {
    PermissionsUtil.requestPermission(this, object : PermissionsUtil.OnRequestPermissionCallBack {
        override fun onPermissionOk() {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //下面这句指定调用相机拍照后的照片存储的路径
            val path = if (Build.VERSION.SDK_INT >= 29) {
                this@photographByPermissionsCameraAndSd.getExternalFilesDir("photo")!!.absolutePath
            } else {
                var storeDir = android.os.Environment.getExternalStorageDirectory().absolutePath
                "$storeDir/winkchat/nim/cache"
            }
            val dir = File(path)
            if (!dir.exists())
                dir.mkdirs()
            else {
                // A plain file sitting at the directory's path is deleted so that mkdirs can
                // create the directory there.
                if (!dir.isDirectory) {
                    dir.delete()
                    dir.mkdirs()
                }
            }
            // The file name is the current milliseconds followed by icon.png, for example
            // 12345icon.png, so repeated shots do not overwrite each other.
            val temp = File(path, "${System.currentTimeMillis()}icon.png")

            // EXTRA_OUTPUT gives the camera app the Uri that getFileUri returns for temp, which is
            // the place to write the full-size image.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this@photographByPermissionsCameraAndSd.getFileUri(temp))
            jumpForResult2(intent) { _ ->
                val paths = arrayListOf<String>()
                paths.add(temp.absolutePath)
                listener(this, paths)
            }
        }

        // When permission is refused, the whole method runs again, so the request is made again
        // with the same listener.
        override fun onPermissionError(permission: String) {
            this@photographByPermissionsCameraAndSd.photographByPermissionsCameraAndSd(listener = listener)
        }

        // When the user has chosen not to be asked again, a reminder dialog is shown on the
        // current activity, which must be a FragmentActivity for the cast to succeed. This
        // callback is then handed to setmExecuteCallBack.
        override fun onPermissionNotAsking(permission: String) {
            PermissionsUtil.showRemindDialog(AppManager.getAppManager().currentActivity() as FragmentActivity, SampleApplicationLike.getApp().getString(R.string.App_GuideOpenCameraStoragePermission))
            PermissionsUtil.setmExecuteCallBack(this)
        }
    },
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}

/**
 * Asks for storage permission, plus camera permission when isShowCamera is true. It then opens the
 * gallery built by getSelectPhotoIntent with video off and passes the chosen paths to the
 * listener. corpRatio turns on a fixed crop aspect only when isCorp is also true. A null result
 * intent produces no callback.
 */
fun BaseActivity.selectPhotoWithRequest188ByPermissionsCameraAndSd(num: Int,
                                                                   isCorp: Boolean = false,
                                                                   corpRatio: IntRange? = null,
                                                                   isCompress: Boolean = true,
                                                                   isShowCamera: Boolean = true,
                                                                   isShowGift: Boolean = false,
                                                                   listener: (BaseActivity, ArrayList<String>) -> Unit) {
    PermissionsUtil.requestPermission(this, object : PermissionsUtil.OnRequestPermissionCallBack {
        override fun onPermissionOk() {
            val intent = this@selectPhotoWithRequest188ByPermissionsCameraAndSd.getSelectPhotoIntent(num, isCompress, isCorp, corpRatio, isShowCamera, false, isShowGift)
            jumpForResult2(intent) { intent ->
                intent?.let {
                    val result = PictureSelector.obtainMultipleResult(it)
                    // The path is chosen in the order compressed, then cut, then original, so a
                    // cropped and then compressed image reports its compressed file. A null path
                    // becomes "", which keeps one entry per picked item.
                    result.map { it.run { if (isCompressed) compressPath else if (isCut) cutPath else path } ?: "" }
                            .let {
                                if (it.nullSize() > 0)
                                    listener(this, ArrayList(it))
                            }
                }
            }
        }

        override fun onPermissionError(permission: String) {
            // On refusal the request is repeated with exactly the same arguments.
            selectPhotoWithRequest188ByPermissionsCameraAndSd(num, isCorp, corpRatio, isCompress, isShowCamera, isShowGift, listener)
        }

        override fun onPermissionNotAsking(permission: String) {
            PermissionsUtil.showRemindDialog(this@selectPhotoWithRequest188ByPermissionsCameraAndSd, this@selectPhotoWithRequest188ByPermissionsCameraAndSd.getString(R.string.App_GuideOpenCameraStoragePermission))
            PermissionsUtil.setmExecuteCallBack(this)
        }
    },
            Manifest.permission.WRITE_EXTERNAL_STORAGE, if (isShowCamera) Manifest.permission.CAMERA else ""
    )
}

/**
 * Builds, but does not launch, the full gallery intent. Selection is SINGLE when num is 1 and
 * MULTIPLE otherwise, with at least 1 and at most num items for both images and videos. Compressed
 * files go to cacheDir, and files under 30 KB are not compressed. Only files up to 1024 MB are
 * listed. The Intent from forIntent is returned for the caller to launch, as
 * selectPhotoWithRequest188ByPermissionsCameraAndSd does with jumpForResult2.
 */
fun FragmentActivity.getSelectPhotoIntent(num: Int,
                                          isCompress: Boolean = true,
                                          isCorp: Boolean = false,
                                          corpRatio: IntRange? = null,
                                          isShowCamera: Boolean = false,
                                          isVideoAndPhoto: Boolean = false,
                                          isShowGift: Boolean = false): Intent {
    val intent = PictureSelector
            .create(this)
            .openGallery(isVideoAndPhoto.yes(PictureMimeType.ofAll()).no(PictureMimeType.ofImage()))
            .queryMaxFileSize(1024) // 只查多少M以内的图片、视频、音频  单位M
            .isGif(isShowGift)  // 是否显示gif
            .minimumCompressSize(30)// 小于30kb的图片不压缩
            .cutOutQuality(90)// 裁剪输出质量
            .videoQuality(1)
            .videoMaxSecond(9999999)
            .videoMinSecond(2)
            .recordVideoSecond(60) //视频秒数录制
            .theme(R.style.picture_WeChat_style)
            .isSingleDirectReturn(false)
            .synOrAsy(false)
            .compressSavePath(cacheDir.absolutePath)//压缩图片保存地址
            .hideBottomControls(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .sizeMultiplier(0.5f) // glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
            .circleDimmedLayer(false) // 是否圆形裁剪
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .showCropFrame(true) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(true) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .openClickSound(false)
            .previewEggs(false) //如果设置了图片点击保存按钮不可以使用
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(true) // 是否可拖动裁剪框(固定)
            .compress(isCompress) // 是否压缩
            .compressQuality(60)  // 图片压缩后输出质量 0~ 100
            .enableCrop(isCorp).isWithVideoImage(true)
            .isOriginalImageControl(false)
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .isAndroidQTransform(false)// 是否需要处理Android Q 拷贝至应用沙盒的操作
            .isMultipleSkipCrop(true)
            .isMultipleRecyclerAnimation(true)
            .maxSelectNum(num) // 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .minVideoSelectNum(1)
            .maxVideoSelectNum(num)
            .imageSpanCount(3)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .isNotPreviewDownload(true)
            .selectionMode(if (num == 1) PictureConfig.SINGLE else PictureConfig.MULTIPLE)
            .previewImage(true)// 是否可预览图片 true or false
            .previewVideo(true)// 是否可预览视频 true or false
            .enablePreviewAudio(true) // 是否可播放音频 true or false
            .apply {
                // The IntRange is used as a pair, not as a range: first is the x ratio and last is
                // the y ratio. For example, 16..9 gives 16:9 and 1..1 gives a square crop. With
                // null, no ratio is set.
                if (corpRatio != null)
                    withAspectRatio(corpRatio.first, corpRatio.last) // 裁剪比例 如16: 9 3 / 2 1 / 1 3 / 4
            }
            .isCamera(isShowCamera)// 是否显示拍照按钮 true or false
            .forIntent(this)
    return intent
}

/**
 * Fragment version of the builder. It is limited to images, with gif off and no video mix. It
 * reads context!! and activity!!, so the fragment must be attached or a NullPointerException is
 * thrown.
 */
fun Fragment.getSelectPhotoIntent(num: Int,
                                  isCompress: Boolean = true,
                                  isCorp: Boolean = false,
                                  corpRatio: IntRange? = null,
                                  isShowCamera: Boolean = false): Intent {
    val intent = PictureSelector
            .create(this)
            .openGallery(PictureMimeType.ofImage())
            .queryMaxFileSize(1024) // 只查多少M以内的图片、视频、音频  单位M
            .isGif(false)  // 是否显示gif
            .minimumCompressSize(30)// 小于30kb的图片不压缩
            .cutOutQuality(90)// 裁剪输出质量
            .videoQuality(1)
            .videoMaxSecond(9999999)
            .videoMinSecond(2)
            .recordVideoSecond(60) //视频秒数录制
            .theme(R.style.picture_WeChat_style)
            .isSingleDirectReturn(false)
            .synOrAsy(false)
            .compressSavePath(context!!.cacheDir.absolutePath)//压缩图片保存地址
            .hideBottomControls(false)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .sizeMultiplier(0.5f) // glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
            .circleDimmedLayer(false) // 是否圆形裁剪
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .showCropFrame(true) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(true) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .openClickSound(false)
            .previewEggs(false) //如果设置了图片点击保存按钮不可以使用
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(true) // 是否可拖动裁剪框(固定)
            .compress(isCompress) // 是否压缩
            .compressQuality(60)  // 图片压缩后输出质量 0~ 100
            .enableCrop(isCorp).isWithVideoImage(true)
            .isOriginalImageControl(false)
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .isAndroidQTransform(false)// 是否需要处理Android Q 拷贝至应用沙盒的操作
            .isMultipleSkipCrop(true)
            .isMultipleRecyclerAnimation(true)
            .maxSelectNum(num) // 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .minVideoSelectNum(1)
            .maxVideoSelectNum(num)
            .imageSpanCount(3)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .isNotPreviewDownload(true)
            .selectionMode(if (num == 1) PictureConfig.SINGLE else PictureConfig.MULTIPLE)
            .previewImage(true)// 是否可预览图片 true or false
            .previewVideo(true)// 是否可预览视频 true or false
            .enablePreviewAudio(true) // 是否可播放音频 true or false
            .apply {
                if (corpRatio != null)
                    withAspectRatio(corpRatio.first, corpRatio.last) // 裁剪比例 如16: 9 3 / 2 1 / 1 3 / 4
            }
            .isCamera(isShowCamera)// 是否显示拍照按钮 true or false
            .forIntent(activity!!)
    return intent
}

/**
 * Meant to be called from onActivityResult. It acts only when requestCode is 188, resultCode is
 * RESULT_OK and the intent is non-null; in every other case it does nothing. listener1 is passed
 * through as the listener's first argument.
 */
fun Intent?.getResultWith188Or189(requestCode: Int, resultCode: Int, listener1: BaseActivity, listener: (BaseActivity, ArrayList<String>) -> Unit) {
    if (requestCode == 188 && resultCode == Activity.RESULT_OK && this != null) {
        val result = PictureSelector.obtainMultipleResult(this)
        result.map { it.run { if (isCompressed) compressPath else if (isCut) cutPath else path } ?: "" }.let {
            if (it.nullSize() > 0)
                listener(listener1, ArrayList(it))

        }

    }
}

/**
 * A null intent returns a new empty list. On API 29 and above, an item that is neither compressed
 * nor cut has its path parsed as a Uri and resolved through getRealPathFromUri. A null result from
 * any branch becomes "".
 */
fun Intent?.getPhotoArrayList(): ArrayList<String> {
    this?.let {
        val result = PictureSelector.obtainMultipleResult(it)
        return result.map {
            it.run {
                if (isCompressed) compressPath else if (isCut) cutPath else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        getRealPathFromUri(SampleApplicationLike.getApp(), Uri.parse(path))
                    } else {
                        path
                    }
                }
            } ?: ""
        }.let {
            ArrayList(it)
        }
    } ?: return arrayListOf()
}

/**
 * Reads the MediaStore DATA column from the first row for contentUri. When query returns null,
 * column_index falls back to 0, every cursor call is skipped and the result is null. Exceptions
 * from the query propagate, and the finally block still closes the cursor.
 */
fun getRealPathFromUri(context: Context, contentUri: Uri): String? {
    var cursor: Cursor? = null
    return try {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        cursor = context.contentResolver.query(contentUri, proj, null, null, null)
        val column_index: Int = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) ?: 0
        cursor?.moveToFirst()
        cursor?.getString(column_index)
    } finally {
        cursor?.close()
    }
}

/**
 * startCropWithIntent builds a crop intent for paths from the config below. If it returns null,
 * the listener gets null at once and nothing is launched. Otherwise the crop screen is launched
 * and the listener gets multiCropHandleResult of the returned data.
 */
fun <T : BaseActivity> T.cropImg(paths: ArrayList<String>, corpRatio: IntRange?, showBottomControls: Boolean = false, rotateEnabled: Boolean = false, listener: (List<String>?) -> Unit) {
    val intent = PictureSelector.startCropWithIntent(paths, privateCreateCropConfig(showBottomControls, rotateEnabled, corpRatio), this)
    if (intent == null) {
        listener(null)
    } else {
        jumpForResult2(intent) { data ->
            listener(PictureSelector.multiCropHandleResult(data))
        }
    }
}

/**
 * Sets crop, compression and style fields on the object that PictureSelectionConfig.getInstance
 * returns and returns that same object. Compressed crops go to the application cache directory.
 */
fun privateCreateCropConfig(showBottomControls: Boolean, rotateEnabled: Boolean, corpRatio: IntRange?): PictureSelectionConfig {
    return PictureSelectionConfig.getInstance().apply {
        isWeChatStyle = true
        cropCompressQuality = 90
        themeStyleId = R.style.picture_WeChat_style

        val colorFFFFFF = R.color.color_ffffff.toColor()
        // Crop screen colours come from the colour resources 393a3e and ffffff; the last argument
        // is false.
        cropStyle = PictureCropParameterStyle(
                R.color.color_393a3e.toColor(),
                R.color.color_393a3e.toColor(),
                colorFFFFFF,
                false
        )
        compressSavePath =SampleApplicationLike.getApp().cacheDir.absolutePath//压缩图片保存地址
        // The bottom controls stay visible only when showBottomControls is true.
        hideBottomControls = !showBottomControls
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        circleDimmedLayer = false // 是否圆形裁剪
        freeStyleCropEnabled = true // 裁剪框是否可拖拽
        showCropFrame = true // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
        showCropGrid = true // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
        this.rotateEnabled = !rotateEnabled // 裁剪是否可旋转图片
        scaleEnabled = true// 裁剪是否可放大缩小图片
        isDragFrame = true // 是否可拖动裁剪框(固定)
        isCompress = true
        enableCrop = true
        isWeChatStyle = true
        isAndroidQTransform = false
        isMultipleSkipCrop = true
        isMultipleRecyclerAnimation = true
        // A ratio such as 3..4 sets aspect x 3 and y 4 and locks the proportion; without a ratio,
        // the proportion is left free.
        if (corpRatio != null) {
            aspect_ratio_x = corpRatio.first
            aspect_ratio_y = corpRatio.last
            fixedProportion = true
        } else {
            fixedProportion = false
        }
    }
}

/**
 * Each Fragment overload here passes its arguments plus explicit defaults (compression on, crop
 * off, no ratio) to the overload with one more parameter. The 4-argument overload then calls the
 * full builder with the camera off.
 */
fun Fragment.getSelectPhotoIntent(num: Int
): Intent {
    return getSelectPhotoIntent(
            num, true, false, null
    )
}

fun Fragment.getSelectPhotoIntent(num: Int, isCompress: Boolean
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, false, null
    )
}

fun Fragment.getSelectPhotoIntent(num: Int, isCompress: Boolean, isCorp: Boolean
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, isCorp, null
    )
}

fun Fragment.getSelectPhotoIntent(num: Int, isCompress: Boolean, isCorp: Boolean, corpRatio: IntRange?
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, isCorp, corpRatio, false
    )
}

/**
 * Each FragmentActivity overload passes its arguments to the next longer one: 1 to 3 arguments go
 * to the 4-argument overload, then to 5, then to 6, then to the full 7-parameter builder. The
 * added defaults are compression on, crop off, no ratio, no camera, photos only and gif off.
 */
fun FragmentActivity.getSelectPhotoIntent(num: Int
): Intent {
    return getSelectPhotoIntent(
            num, true, false, null
    )
}

fun FragmentActivity.getSelectPhotoIntent(num: Int, isCompress: Boolean
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, false, null
    )
}

fun FragmentActivity.getSelectPhotoIntent(num: Int, isCompress: Boolean, isCorp: Boolean
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, isCorp, null
    )
}

fun FragmentActivity.getSelectPhotoIntent(num: Int, isCompress: Boolean, isCorp: Boolean, corpRatio: IntRange?
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, isCorp, corpRatio, false
    )
}

fun FragmentActivity.getSelectPhotoIntent(num: Int, isCompress: Boolean, isCorp: Boolean, corpRatio: IntRange?, isShowCamera: Boolean
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, isCorp, corpRatio, isShowCamera, false
    )
}

fun FragmentActivity.getSelectPhotoIntent(num: Int, isCompress: Boolean, isCorp: Boolean, corpRatio: IntRange?, isShowCamera: Boolean, isVideoAndPhoto: Boolean
): Intent {
    return getSelectPhotoIntent(
            num, isCompress, isCorp, corpRatio
            , isShowCamera, isVideoAndPhoto, false
    )
}
