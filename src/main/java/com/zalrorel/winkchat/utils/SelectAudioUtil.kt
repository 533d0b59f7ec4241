/*
 * Asks for WRITE_EXTERNAL_STORAGE through PermissionsUtil, then drives PictureSelector with its
 * gallery limited to audio. selectAudioByPermissionsSd ends the builder chain with forResult(188).
 * getAudioDataByPermissionsSd builds almost the same chain but ends with getMetaData(activity,
 * listener), so its results go to the listener instead of the activity's result handling. Both
 * methods share one permission flow. A plain denial calls the same method again. A denial after
 * which the system no longer asks shows a reminder dialog and passes the callback back to
 * PermissionsUtil. The two builder chains differ only in queryMaxFileSize and videoMaxSecond, so
 * any other option changed in one should be matched in the other.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.model.LocalMediaLoader

/**
 * The object holds no state; every call builds a new permission callback and a new selector chain.
 */
object SelectAudioUtil {
    /**
     * The activity is used both to create the selector and to read the reminder strings, so it
     * must still be alive when the permission callback fires.
     */
    fun selectAudioByPermissionsSd(activity: FragmentActivity) {
        // The callback object captures activity, so its methods can start the selector or call
        // this method again without any outside state.
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {
                // The chain sets queryMaxFileSize(20) and videoMaxSecond(99999). Here the
                // getMetaData method uses 1024 and 99999999. It also sets maxSelectNum(999) with
                // minSelectNum(1) and selectionMode(2), and the picked items come back under
                // request code 188.
                PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofAudio())
                    .queryMaxFileSize(20)
                    .isGif(false)
                    .minimumCompressSize(30)
                    .cutOutQuality(90)
                    .videoQuality(1)
                    .videoMaxSecond(99999)
                    .videoMinSecond(2)
                    .recordVideoSecond(180)
                    .theme(R.style.picture_WeChat_style)
                    .isSingleDirectReturn(false)
                    .synOrAsy(false)
                    .hideBottomControls(false)
                    .setRequestedOrientation(-1)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5f)
                    .circleDimmedLayer(false)
                    .freeStyleCropEnabled(true)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .openClickSound(false)
                    .previewEggs(false)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .isDragFrame(true)
                    .compress(false)
                    .enableCrop(false)
                    .isWithVideoImage(true)
                    .isOriginalImageControl(false)
                    .isWeChatStyle(true)
                    .isAndroidQTransform(false)
                    .isMultipleSkipCrop(true)
                    .isMultipleRecyclerAnimation(true)
                    .maxSelectNum(999)
                    .minSelectNum(1)
                    .minVideoSelectNum(1)
                    .maxVideoSelectNum(999)
                    .imageSpanCount(4)
                    .isReturnEmpty(false)
                    .isNotPreviewDownload(true)
                    .selectionMode(2)
                    .previewImage(true)
                    .previewVideo(true)
                    .enablePreviewAudio(true)
                    .isCamera(true)
                    .forResult(188)
            }

            override fun onPermissionError(permission: String) {
                // Calling the method again requests the permission once more. There is no retry
                // limit here, so this repeats while the user keeps denying.
                selectAudioByPermissionsSd(activity)
            }

            override fun onPermissionNotAsking(permission: String) {
                // The dialog is shown on AppManager's current activity, not necessarily on
                // activity, and the cast requires that current activity to be a FragmentActivity.
                // The message fills the storage-permission name into the error tip.
                PermissionsUtil.showRemindDialog(AppManager.getAppManager().currentActivity() as FragmentActivity, activity.getString(R.string.Permission_OpenPermissionErrorTip, activity.getString(R.string.Permission_Storage)))
                // This same callback object is handed to PermissionsUtil, so the dialog flow can
                // later call back into onPermissionOk or the other handlers.
                PermissionsUtil.setmExecuteCallBack(this)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The listener is passed straight to getMetaData once the permission is granted. On each
     * denial the method calls itself again with the same listener.
     */
    fun getAudioDataByPermissionsSd(activity: FragmentActivity, listener: LocalMediaLoader.LocalMediaLoadListener) {
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {
                // The chain matches selectAudioByPermissionsSd except for queryMaxFileSize(1024)
                // and videoMaxSecond(99999999). It ends in getMetaData instead of forResult.
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofAudio())
                        .queryMaxFileSize(1024)
                        .isGif(false)
                        .minimumCompressSize(30)
                        .cutOutQuality(90)
                        .videoQuality(1)
                        .videoMaxSecond(99999999)
                        .videoMinSecond(2)
                        .recordVideoSecond(180)
                        .theme(R.style.picture_WeChat_style)
                        .isSingleDirectReturn(false)
                        .synOrAsy(false)
                        .hideBottomControls(false)
                        .setRequestedOrientation(-1)
                        .isZoomAnim(true)
                        .sizeMultiplier(0.5f)
                        .circleDimmedLayer(false)
                        .freeStyleCropEnabled(true)
                        .showCropFrame(true)
                        .showCropGrid(true)
                        .openClickSound(false)
                        .previewEggs(false)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .isDragFrame(true)
                        .compress(false)
                        .enableCrop(false)
                        .isWithVideoImage(true)
                        .isOriginalImageControl(false)
                        .isWeChatStyle(true)
                        .isAndroidQTransform(false)
                        .isMultipleSkipCrop(true)
                        .isMultipleRecyclerAnimation(true)
                        .maxSelectNum(999)
                        .minSelectNum(1)
                        .minVideoSelectNum(1)
                        .maxVideoSelectNum(999)
                        .imageSpanCount(4)
                        .isReturnEmpty(false)
                        .isNotPreviewDownload(true)
                        .selectionMode(2)
                        .previewImage(true)
                        .previewVideo(true)
                        .enablePreviewAudio(true)
                        .isCamera(true)
                        .getMetaData(activity, listener)
            }

            override fun onPermissionError(permission: String) {
                // A denial retries with the same activity and listener, with no limit here, just
                // like selectAudioByPermissionsSd.
                getAudioDataByPermissionsSd(activity, listener)
            }

            override fun onPermissionNotAsking(permission: String) {
                // The dialog goes on the current activity with the same cast requirement and
                // storage tip as selectAudioByPermissionsSd.
                PermissionsUtil.showRemindDialog(AppManager.getAppManager().currentActivity() as FragmentActivity, activity.getString(R.string.Permission_OpenPermissionErrorTip, activity.getString(R.string.Permission_Storage)))
                PermissionsUtil.setmExecuteCallBack(this)
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
