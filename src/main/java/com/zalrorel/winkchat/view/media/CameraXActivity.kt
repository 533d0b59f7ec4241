/*
 * Runs a full-screen CameraX screen that takes a photo or records a video, or lets the user pick
 * one from the gallery, then returns the chosen file path to the caller. The intent extras pick
 * photo-only, video-only or combined mode and the video length limits. Photo capture, video
 * recording and gallery picks all end in handlerPhoto or setTheVideoPath. Those methods show a
 * preview fragment in R.id.container, and its complete callback ends in handlerResult, which sets
 * RESULT_OK with the type and path and finishes. Re-taking or pressing back only removes the
 * preview and keeps the camera running.
 */
package com.zalrorel.winkchat.view.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.view.CameraView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LastImageUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.VideoUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getSelectPhotoIntent
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView
import com.zalrorel.winkchat.view.iwidget.RecordButton
import com.zalrorel.winkchat.view.toast.IToast
import java.io.File

/**
 * Implements RecordButton.RecordCallback so the record button registered in monCreate can report
 * start and stop through monStart and monStop.
 */
class CameraXActivity : BaseActivity(), RecordButton.RecordCallback {

    /**
     * Holds the folder where captured photos and videos are written; both branches create the
     * folder if needed and return its absolute path.
     */
    val dirPath: String by lazyNONE {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val dirPath = getExternalFilesDir("photo")!!.absolutePath
            File(dirPath).also {
                // If something already exists at this path but is not a directory, it is deleted
                // and the directory is created in its place. A missing path is simply created.
                if (!it.exists()) {
                    it.mkdirs()
                } else if (!it.isDirectory) {
                    it.delete()
                    it.mkdirs()
                }
            }
            dirPath
        } else {
            // Below Android Q the files go to a fixed folder under shared external storage instead
            // of the app-specific folder used above.
            val dirPath = Environment.getExternalStorageDirectory().absolutePath + "/winkchat/nim/cache"
            File(dirPath).also {
                if (!it.exists()) {
                    it.mkdirs()
                } else if (!it.isDirectory) {
                    it.delete()
                    it.mkdirs()
                }
            }
            dirPath
        }
    }

    /**
     * Holds take_photo, record_video or all. If the intent turns both photo and video off, it
     * keeps this initial take_photo value.
     */
    private var currModel: Int = take_photo

    /**
     * Maximum video length read from the intent, 15 by default; setTheVideoPath compares it
     * multiplied by 1000, so the default limit is 15000.
     */
    val maxLength: Int by lazyNONE { intent.getIntExtra(max_length_key, 15) }

    /**
     * Minimum video length, 1 by default, so the default lower bound in setTheVideoPath is 1000.
     */
    val minLength: Int by lazyNONE { intent.getIntExtra(min_length_key, 1) }

    /**
     * Built on first access by Kotlin's lazy, and that first access also inserts the view into the
     * layout, so it must not be touched before setContentView has run.
     */
    private val vCamera: CameraView by lazy {
        val vCamera = CameraView(this)
        // Width and height of 0 with all four sides constrained to root make the preview stretch
        // to fill the whole root layout.
        val lp = ConstraintLayout.LayoutParams(0, 0)
        lp.leftToLeft = R.id.root
        lp.rightToRight = R.id.root
        lp.topToTop = R.id.root
        lp.bottomToBottom = R.id.root
        vCamera.scaleType = CameraView.ScaleType.CENTER_CROP
        vCamera.isPinchToZoomEnabled = true
        vCamera.captureMode = CameraView.CaptureMode.IMAGE
        vCamera.cameraLensFacing = CameraSelector.LENS_FACING_BACK
        vCamera.layoutParams = lp

        // Index 0 puts the preview behind the other children of root, so the buttons drawn by the
        // layout stay on top of it.
        findViewById<ConstraintLayout>(R.id.root).addView(vCamera, 0)
        vCamera
    }

    private var bottomSelectorAdapter: BottomSelectorAdapter? = null

    var camera: Camera? = null

    var preview: Preview? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_camerax
    }

    /**
     * Wires the camera to the lifecycle, sets up the buttons, derives currModel from the intent
     * and builds the bottom mode selector to match.
     */
    override fun monCreate(savedInstanceState: Bundle?) {
        // Keeps the screen on while this window is visible, so it does not dim during a long
        // recording.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.monCreate(savedInstanceState)

        // This is the first access to vCamera, which creates and attaches the preview view before
        // binding it to the activity lifecycle.
        vCamera.bindToLifecycle(this)
        findViewById<ImageView>(R.id.take).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // a missing view is reported, the click is still handled
                if (v == null) uploadNullPointerException()
                takePhoto()
            }
        })
        // Switches between the front and back lenses. monStart disables this button while
        // recording, and monStop enables it again.
        findViewById<ImageView>(R.id.switch_cameras).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                vCamera.toggleCamera()
            }
        })
        findViewById<RecordButton>(R.id.record_btn).setRecordCallback(this)
        findViewById<RecordButton>(R.id.record_btn).setMaxLength(maxLength)
        // Makes the mode selector exactly as wide as the screen; setInitPos(0) starts it on the
        // first entry.
        var layoutParams = findViewById<AutoLocateHorizontalView>(R.id.selector).layoutParams
        layoutParams.width = ScreenUtil.getScreenWidth(this)
        findViewById<AutoLocateHorizontalView>(R.id.selector).layoutParams = layoutParams
        findViewById<AutoLocateHorizontalView>(R.id.selector).setInitPos(0)

        // Both flags default to true, so an intent without these extras opens the combined photo
        // and video mode.
        val isPhoto = intent.getBooleanExtra(take_photo_key, true)
        val isVideo = intent.getBooleanExtra(record_video_key, true)
        if (isPhoto && isVideo) {
            currModel = all
        } else {
            if (isPhoto) {
                currModel = take_photo
            } else if (isVideo) {
                currModel = record_video
            }
        }

        // The selector gets one entry in single modes and two in all mode: position 0 is photo and
        // position 1 is video.
        val selectorList = arrayListOf<String>()
        // Single modes fix the capture mode and hide the button that does not apply. In all mode,
        // the selector listener below does this switching.
        when (currModel) {
            take_photo -> {

                selectorList.add(getString(R.string.Camera_PhotoMode))
                findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_PreesToPhoto)
                vCamera.captureMode = CameraView.CaptureMode.IMAGE
                findViewById<RecordButton>(R.id.record_btn).visibility = View.GONE
            }

            record_video -> {

                selectorList.add(getString(R.string.Camera_VideoMode))
                findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_LongPreesToRecord)
                vCamera.captureMode = CameraView.CaptureMode.VIDEO
                findViewById<ImageView>(R.id.take).visibility = View.INVISIBLE
                findViewById<RecordButton>(R.id.record_btn).visibility = View.VISIBLE
            }

            all -> {

                selectorList.add(getString(R.string.Camera_PhotoMode))
                selectorList.add(getString(R.string.Camera_VideoMode))
            }
        }

        findViewById<AutoLocateHorizontalView>(R.id.selector).adapter = BottomSelectorAdapter(this, selectorList).also {
            bottomSelectorAdapter = it
        }


        // Only acts in all mode. Any position other than 1 switches to photo capture and hides the
        // record button; position 1 switches to video.
        findViewById<AutoLocateHorizontalView>(R.id.selector).setOnSelectedPositionChangedListener(object : AutoLocateHorizontalView.OnSelectedPositionChangedListener {
            override fun selectedPositionChanged(position: Int) {
                if (currModel != all) return
                if (1 != position) {
                    findViewById<RecordButton>(R.id.record_btn).visibility = View.GONE
                    findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_PreesToPhoto)
                    vCamera.captureMode = CameraView.CaptureMode.IMAGE
                } else {
                    findViewById<RecordButton>(R.id.record_btn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.action_alert).text = getString(R.string.Discover_LongPreesToRecord)
                    vCamera.captureMode = CameraView.CaptureMode.VIDEO
                }
            }
        })

        // Tapping video (position 1) first calls RoomUtils.closeRoom with a tips title and
        // message. The selector moves only if its callback gets true, so a false answer leaves the
        // current mode in place. Other positions move at once.
        bottomSelectorAdapter?.setItemClick(object : BottomSelectorAdapter.ItemClick {
            override fun onClick(position: Int) {
                if (position == 1) {
                    RoomUtils.closeRoom(this@CameraXActivity, getString(R.string.Common_Tips), getString(R.string.Live_SmallLiveShootPhoto)) {
                        if (it) {
                            findViewById<AutoLocateHorizontalView>(R.id.selector).moveToPosition(position)
                        }
                    }
                } else {
                    findViewById<AutoLocateHorizontalView>(R.id.selector).moveToPosition(position)
                }
            }
        })
        findViewById<ImageView>(R.id.select_media).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Opens the media picker and sends its result to SelectMediaResultHandler, which
                // calls handlerPhoto for an image and setTheVideoPath otherwise.
                this@CameraXActivity.jumpForResult2(this@CameraXActivity.getSelectPhotoIntent(1, false, false, null, false, true)) {
                    SelectMediaResultHandler(this, it)
                }
            }
        })
    }

    /**
     * Refreshes the gallery button with the newest photo each time the screen resumes.
     */
    override fun monResume() {
        super.monResume()
        try {
            // Uses the second value of the returned pair as the image source. Any throwable is
            // swallowed, so a failed lookup just leaves the button image unchanged.
            val lastPathPair = LastImageUtils.getLatestPhoto(this)
            if (lastPathPair != null) {
                findViewById<ImageView>(R.id.select_media).loadUrlNew(lastPathPair.second)
            }
        } catch (e:Throwable){

        }
    }

    /**
     * Saves a still to dirPath with a loading overlay shown. The overlay is dismissed on error
     * here, or on success by handlerPhoto.
     */
    private fun takePhoto() {
        showLoading(this)
        // The millisecond timestamp prefix gives each capture its own file name, for example
        // 1700000000000icon.png.
        val photoFile = File(dirPath, System.currentTimeMillis().toString() + "icon.png")

        // Callbacks run on the main executor, so they can touch views and fragments directly.
        vCamera.takePicture(photoFile, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                dismissLoading()
                e("Photo capture failed: ${exc.message}", TAG)
                exc.printStackTrace()
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                handlerPhoto(photoFile.absolutePath)
            }
        })
    }

    /**
     * Called both after a capture and from a gallery pick. It shows the photo preview, and only
     * complete() returns the path to the caller.
     */
    fun handlerPhoto(path: String) {
        dismissLoading()
        val fragment = PreviewPhotoFragment.newInstance(path)
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        fragment.setCallback(object : PreviewPhotoFragment.Callback {
            override fun reTake() {
                // Re-take only removes the preview. The file stays on disk, and the live camera
                // underneath is shown again.
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }

            override fun complete() {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                handlerResult(PHOTO, path)
            }
        })

    }

    /**
     * Packs the result as RESULT_TYPE (PHOTO 1 or VIDEO 2) plus RESULT_FILE_PATH; the jump helpers
     * in the companion read these two extras.
     */
    private fun handlerResult(type: Int, path: String) {
        val intent = Intent()
        intent.putExtra(RESULT_TYPE, type)
        intent.putExtra(RESULT_FILE_PATH, path)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Called when recording starts. Switching lenses is disabled until monStop runs or starting
     * the recording throws.
     */
    override fun monStart(startTime: Long) {
        findViewById<ImageView>(R.id.switch_cameras).isEnabled = false
        // Same naming scheme as photos, for example 1700000000000.mp4 in dirPath.
        val videoFile = File(dirPath, System.currentTimeMillis().toString() + ".mp4")
        vCamera?.let {
            try {
                // When the file is written, onVideoSaved passes it through the same length checks
                // and preview as a gallery pick.
                it.startRecording(videoFile, ContextCompat.getMainExecutor(this), object : VideoCapture.OnVideoSavedCallback {
                    override fun onVideoSaved(vdFile: File) {
                        setTheVideoPath(vdFile.absolutePath)
                    }
                    override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                        showToast(message)
                    }
                })
            } catch (e:NullPointerException){
                // If starting the recording throws a NullPointerException, the switch button is
                // enabled again and the message is shown as a toast.
                e.printStackTrace()
                findViewById<ImageView>(R.id.switch_cameras).isEnabled = true
                showToast(e.message ?: e.toString())
            }
        }
    }

    /**
     * Checks a video path and shows it in a preview fragment. It is also called from
     * SelectMediaResultHandler for picked videos.
     */
    internal fun setTheVideoPath(path: String) {
        val pathCopy = if (path.startsWith("content://")) {
            try {
                AddMusicActivity.getRealPathFromUri(this, Uri.parse(path)) ?: ""
            } catch (e: Exception) {
                path
            }
        } else {
            path
        }

        // The length checks run before the empty-path check. With the defaults, 800 is rejected as
        // too short, 16000 as too long, and 5000 goes on to the preview.
        VideoUtil.getMediaLength(pathCopy).let {
            if (it < minLength * 1000) {
                IToast.show(this, getString(R.string.UserInfo_VideoLengthShort))
                return
            } else if (it > maxLength * 1000) {
                IToast.show(this, getString(R.string.UserInfo_VideoLengthLong))
                return
            } else if (TextUtils.isEmpty(pathCopy)) {
                // An empty path only gets this message when its measured length already fell
                // inside the bounds.
                IToast.show(this, getString(R.string.UserInfo_VideoCannotBeRead))
                return
            } else {
                    // Built with false as its second argument. The callback is set before the
                    // fragment is committed, and complete() returns the video with type VIDEO.
                    val fragment = PreviewVideoFragment.newInstance(pathCopy, false)
                    fragment.setCallback(object : PreviewVideoFragment.Callback {
                        override fun reRecord() {
                            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                        }

                        override fun complete() {
                            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                            handlerResult(VIDEO, pathCopy)
                        }
                    })

                    supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Re-enables lens switching and stops the recording. The file is then delivered through
     * onVideoSaved, which was registered in monStart.
     */
    override fun monStop(stopTime: Long, timeLength: Int) {
        findViewById<ImageView>(R.id.switch_cameras).isEnabled = true
        vCamera?.stopRecording()
    }

    /**
     * Back first closes an open photo preview, otherwise an open video preview, and only leaves
     * the screen when neither is showing.
     */
    override fun monBackPressed() {
        getFragment(PreviewPhotoFragment::class.java)?.also {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            return
        }

        getFragment(PreviewVideoFragment::class.java)?.also {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            return
        }
        super.monBackPressed()
    }

    /**
     * The string keys are the intent extras shared by the jump helpers, monCreate and
     * handlerResult.
     */
    companion object {

        const val max_length_key = "max_length_key"
        const val min_length_key = "min_length_key"
        const val take_photo_key = "take_photo_key"
        const val record_video_key = "record_video_key"
        const val RESULT_FILE_PATH = "file_path"
        const val RESULT_TYPE = "result_type"
        const val PHOTO = 1
        const val VIDEO = 2

        internal const val take_photo = 0x018F
        internal const val record_video = 0x006C
        internal const val all = 871

        /**
         * Opens video-only mode with the given length bounds and passes only the returned file
         * path to the listener. The listener is not called if the data or the path is null.
         */
        fun <T : BaseActivity> jumpAudio(activity: T, max: Int = 15, min: Int = 1, listener: (file: String) -> Unit) {
            val intent = Intent(activity, CameraXActivity::class.java)
            intent.putExtra(take_photo_key, false)
                    .putExtra(record_video_key, true)
                    .putExtra(min_length_key, min)
                    .putExtra(max_length_key, max)
            activity.jumpForResult2(intent, true) { data ->
                data?.let {
                    it.getStringExtra(RESULT_FILE_PATH)?.let { file -> listener(file) }
                }
            }
        }

        /**
         * Opens photo-only mode; length extras are not sent, so the defaults of 15 and 1 apply.
         */
        fun <T : BaseActivity> jumpPhoto(activity: T, listener: (file: String) -> Unit) {
            val intent = Intent(activity, CameraXActivity::class.java)
            intent.putExtra(take_photo_key, true).putExtra(record_video_key, false)
            activity.jumpForResult2(intent, true) { data ->
                data?.let {
                    it.getStringExtra(RESULT_FILE_PATH)?.let { file -> listener(file) }
                }
            }
        }

        /**
         * Opens the combined mode; the listener gets a photo/video flag along with the path.
         */
        fun <T : BaseActivity> jumpAll(activity: T, max: Int = 15, min: Int = 1, listener: (isPhoto: Boolean, file: String) -> Unit) {
            val intent = Intent(activity, CameraXActivity::class.java)
            intent.putExtra(take_photo_key, true)
                    .putExtra(record_video_key, true)
                    .putExtra(min_length_key, min)
                    .putExtra(max_length_key, max)
            activity.jumpForResult2(intent, true) { data ->
                data?.let {
                    // A missing type counts as a photo. Only the value PHOTO gives true, so VIDEO
                    // (2) gives false.
                    val isPhoto = it.getIntExtra(RESULT_TYPE, PHOTO) == PHOTO
                    it.getStringExtra(RESULT_FILE_PATH)?.let { file -> listener(isPhoto, file) }
                }
            }

        }
    }
}
