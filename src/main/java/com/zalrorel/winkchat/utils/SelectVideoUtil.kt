/*
 * Lets the user pick one video after storage permission is granted, then passes that LocalMedia to
 * a listener. The picker is built and launched in a single PictureSelector chain and returns its
 * result through forResult. On Android Q and above, the media path is replaced by the path that
 * AndroidQTransformUtils returns, and that work runs on a background thread. The listener then
 * runs back on the UI thread. If permission is refused, the request is made again; if it is
 * permanently refused, a reminder dialog names the storage permission.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.AndroidQTransformUtils

object SelectVideoUtil {

    /**
     * The listener is called at most once, with the first picked item. Cancelling the picker calls
     * nothing.
     */
    fun selectVideoByPermissionsSd(activity: FragmentActivity, listener: (LocalMedia) -> Unit) {
        PermissionsUtil.requestPermission(
            activity,
            object : PermissionsUtil.OnRequestPermissionCallBack {

                override fun onPermissionOk() {
                    // Only videos are listed, and crop and compression are off, so the item keeps
                    // its original path. selectionMode is MULTIPLE, but maxSelectNum and
                    // maxVideoSelectNum are both 1, so only one video can be picked.
                    PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .theme(R.style.picture_WeChat_style)// 主题样式设置 具体参考 values/styles
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .previewVideo(true)// 是否可预览视频
                        .previewImage(true)// 是否可预览图片
                        .enablePreviewAudio(true)
                        .isCamera(
                            false
                        )// 是否显示拍照按钮
                        .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 选择构图
                        .enableCrop(false)// 是否裁剪
                        .compress(false)// 是否压缩
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .isDragFrame(true)// 是否可拖动裁剪框(固定)
                        .minimumCompressSize(30)// 小于30kb的图片不压缩
                        .openClickSound(false)// 是否开启点击声音
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .isSingleDirectReturn(false)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                        .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .cutOutQuality(90)// 裁剪输出质量 默认100
                        .videoMaxSecond(99999)
                        .videoMinSecond(2)
                        .recordVideoSecond(180)
                        .videoQuality(1)
                        .queryMaxFileSize(99999)
                        .isAndroidQTransform(
                            false
                        )// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false) && withAspectRatio(1,1)
                        .isWithVideoImage(true)// 视频可以显示第一帧图片
                        .isOriginalImageControl(false)// 是否显示原图控制按钮
                        .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                        .videoQuality(1)// 视频录制质量 0 or 1  video_quality
                        .isWeChatStyle(true) // 是否开启微信图片选择风格
                        .isMultipleRecyclerAnimation(true) // 多选模式下是否开始图片列表动画效果
                        .isMultipleSkipCrop(true) // 多图裁剪时是否支持跳过，默认支持
                        .isAndroidQTransform(
                            false
                        ) // 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false) && enableCrop(false)有效,默认 false
                        .hideBottomControls(false) // 不显示底部可操作栏
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置横屏或竖屏
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .synOrAsy(false)
                        .minVideoSelectNum(1) // 视频最小选择数，默认复用minSelectNum
                        .maxVideoSelectNum(1) // 视频最大可选数量，与图片+视频最大可选数(maxSelectNum)互斥
                        .forResult(object : OnResultCallbackListener {
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                // A null or empty result list never reaches the listener.
                                result?.getOrNull(0)?.let { media ->

                                    // 例如 LocalMedia 里面返回三种path
                                    // 1.media.getPath(); 为原图path
                                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // getPathToAndroidQ runs on a new thread, and the listener
                                        // is posted back through runOnUiThread, so the listener
                                        // always runs on the main thread. The copy name is the
                                        // current milliseconds followed by the media's fileName,
                                        // which keeps repeated picks apart.
                                        Thread {
                                            media.path = AndroidQTransformUtils.getPathToAndroidQ(
                                                activity,
                                                "${System.currentTimeMillis()}${media.fileName}",
                                                media
                                            )
                                            activity.runOnUiThread { listener(media) }
                                        }.start()
                                    } else {
                                        listener(media)
                                    }
                                }
                            }

                            override fun onCancel() {
                            }
                        })
                }

                // On refusal the whole request is repeated with the same activity and listener.
                override fun onPermissionError(permission: String) {
                    selectVideoByPermissionsSd(activity, listener)
                }

                // The dialog is shown on AppManager's current activity, which must be a
                // FragmentActivity for the cast to succeed. Its text is
                // Permission_OpenPermissionErrorTip filled in with the Permission_Storage string.
                override fun onPermissionNotAsking(permission: String) {
                    val currentActivity =  (AppManager.getAppManager()
                        .currentActivity() as FragmentActivity)
                    PermissionsUtil.showRemindDialog(currentActivity, activity
                        .getString(
                            R.string.Permission_OpenPermissionErrorTip,
                            activity
                                .getString(R.string.Permission_Storage)
                        ))
                    PermissionsUtil.setmExecuteCallBack(this)
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

}
