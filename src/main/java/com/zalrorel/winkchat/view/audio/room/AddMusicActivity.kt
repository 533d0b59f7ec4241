/*
 * Lets the user pick songs for an audio room, either by loading the device's audio through
 * SelectAudioUtil or by receiving files from a computer through a local ServerManager started over
 * Wi-Fi. startScanNativeMusic runs the load again behind a timed progress bar, while
 * showAddMusicView and showNoItemView switch between the list and the empty view. ServerManager
 * callbacks update the upload dialog's widgets and add or remove entries in dataList, the list the
 * adapter draws. Done hands the selected items back through DataUtil; destroy stops the server,
 * unregisters its receiver and dismisses the dialog.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.AlertDialog
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.room.Room
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.module.webService.Broadcasts
import com.zalrorel.winkchat.module.webService.ServerManager
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.FileUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.SelectAudioUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.AddMusicAdapter
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheDatabase
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_add_music.*
import kotlin.random.Random

class AddMusicActivity : BaseActivity(), ServerManager.CallListener {
    companion object {
        /**
         * Built once, from the application context, when the companion is first used, so every
         * instance of the activity shares the same "music" database. Room rejects queries on the
         * main thread by default, so work on this dao has to run on another thread.
         */
        val dao = Room
            .databaseBuilder(
                SampleApplicationLike.getApp(),
                MusicCacheDatabase::class.java, "music"
            )
            .build().dao()

        /**
         * Reads the DATA column of the first row for the uri. It returns null when the query gives
         * no cursor or the cursor is empty, and throws if contentUri is null. The finally block
         * closes the cursor even when getColumnIndexOrThrow throws.
         */
        fun getRealPathFromUri(context: Context, contentUri: Uri?): String? {
            var cursor: Cursor? = null
            return try {
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                cursor = context.contentResolver.query(contentUri!!, proj, null, null, null)
                val column_index = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) ?: 0
                if (cursor?.moveToFirst() == true) cursor?.getString(column_index) else null
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
        }
    }

    /**
     * Set on create from the data handed over through DataUtil, or an empty list when none was
     * set.
     */
    lateinit var arrayList: ArrayList<String>
    /**
     * Cleared at the start of every scan.
     */
    var isCancelScanMusic = false

    /**
     * WIFi逻辑
     */
    var mServerManager: ServerManager? = null
    /**
     * At most one upload dialog exists at a time: onServerStart dismisses the old one before
     * showing a new one, and stopUploadService dismisses it and clears both it and its view.
     */
    private var uploadServiceDialog: AlertDialog? = null

    /**
     * dialog view
     */
    var uploadServiceDialogView: View? = null

    /**
     * The progress loop re-posts itself only through this field, so setting it to null ends the
     * loop after the tick that is running.
     */
    var scanLoopRunnable: Runnable? = null

    /**
     * The adapter holds this same list instance, so every change made here must be followed by
     * notifyDataSetChanged.
     */
    val dataList = arrayListOf<SelectBean<MeLocalMedia>>()
    var selectCount by SelectCountObservable(0, 0, this)

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        arrayList = DataUtil.getTheData<ArrayList<String>>() ?: arrayListOf()
        tvTitle.text = toText(R.string.Live_MusicAdd)
        tvRight.text = toText(R.string.Common_Done)
        // Done stays hidden and the empty view stays shown until a load result switches the views.
        tvRight.setShow(false)
        groupNoItem.setShow(true)
        rv.setOrientationAdapter(AddMusicAdapter(this.dataList, activity = this))
        initMusic()
        tvScanNativeMusic.setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    FileUtil.updateMediaLib(
                        this@AddMusicActivity,
                        Environment.getExternalStorageDirectory()
                    )
                    startScanNativeMusic()
                }
            }
        )
        tvAddMusicFromPC.setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // The server is created only when none exists, so repeat clicks do nothing while
                // it runs. stopUploadService clears the field, which lets a later click start it
                // again.
                if (mServerManager == null) {
                    mServerManager = ServerManager(this@AddMusicActivity, this@AddMusicActivity)
                    // 注册广播
                    registerReceiver(mServerManager, IntentFilter(Broadcasts.WIFI_AP_STATE_CHANGED).apply { addAction(ServerManager.ACTION) })
                }
            }

        })


        tvSelectAll.setOnClickListener(SelectAllClickListener(tvSelectAll, 0, 500, this))

        tvCancelScanMusic.setOnClickListener(CancelScanClickListener(tvCancelScanMusic, 0, 500, this))
        tvRight.setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // Hands the selected songs back through DataUtil.theData, as the room's
                    // add-music callback reads them (it skips those already in its list).
                    dataList.filter {
                        it.isSelect
                    }.map {
                        it.t
                    }.apply {
                        DataUtil.setTheData(this)
                        setResult(RESULT_OK)
                        finish()
                    }

                }
            }
        )
    }

    private fun initMusic() {
        FileUtil.updateMediaLib(this, Environment.getExternalStorageDirectory())
        SelectAudioUtil.getAudioDataByPermissionsSd(
            this,
            InitMusicListener(activity = this)
        )

    }


    override fun finish() {
        // Runs on both the Done path and the back path. The safe cast skips onFinish when the
        // adapter is not an AddMusicAdapter.
        val adapter = rv.adapter as? AddMusicAdapter
        adapter?.apply {
            onFinish()
        }
        super.finish()
    }

    /**
     * Hides Done, back and the empty view, resets the bar, and starts a one-second fake progress
     * tick alongside the real audio load.
     */
    internal fun startScanNativeMusic() {
        FileUtil.updateMediaLib(this, Environment.getExternalStorageDirectory())
        groupMusicList.setShow(true)
        groupScan.setShow(false)
        groupNoItem.setShow(false)
        groupAddMusic.setShow(false)
        tvRight.setShow(false)
        ivBack.setShow(false)
        pb.progress = 0
        tvTitle.text = toText(R.string.Music_ScanNative)
        isCancelScanMusic = false
        // re-posts itself every second until the bar is full or the scan view is left
        val loopRunnable = Runnable {
            // Each tick adds up to a tenth of max, truncated. For a max of 100 and a nextFloat of
            // 0.37, the tick adds 3. Because each tick adds at most 9, filling a bar of 100 takes
            // at least twelve ticks.
            pb.progress += (pb.max * (Random.nextFloat() / 10)).toInt()

            if (pb.progress < pb.max) {
                // Re-posts through the field and not through the local runnable, so the view
                // switches can stop the loop by clearing the field.
                scanLoopRunnable?.apply {
                    HandlerPool.postDelayed(1000, this, "default")
                }

            }
        }
        HandlerPool.postDelayed(1000, loopRunnable, "default")
        // The field is assigned right after the first post, one second before the first tick reads
        // it.
        scanLoopRunnable = loopRunnable
        SelectAudioUtil.getAudioDataByPermissionsSd(
            this,
            NativeMusicLoadListener(activity = this)
        )
    }


    /**
     * Shows the song list with Done and ends the scan loop.
     */
    internal fun showAddMusicView() {
        tvTitle.text = toText(R.string.Live_MusicAdd)
        scanLoopRunnable = null
        groupScan.setShow(true)
        groupMusicList.setShow(false)
        groupAddMusic.setShow(true)
        tvRight.setShow(true)
        groupNoItem.setShow(false)

    }

    /**
     * Shows the empty view without Done and ends the scan loop.
     */
    internal fun showNoItemView() {
        tvTitle.text = toText(R.string.Live_MusicAdd)
        scanLoopRunnable = null
        groupScan.setShow(true)
        groupNoItem.setShow(true)
        groupMusicList.setShow(false)
        groupAddMusic.setShow(false)
        tvRight.setShow(false)

    }


    override fun monDestroy() {
        super.monDestroy()
        stopUploadService()
    }


    /**
     * Each step is guarded by a null check, so calls from onServerStop, onServerError and
     * monDestroy can overlap without unregistering the receiver twice.
     */
    fun stopUploadService() {
        if (mServerManager != null) {
            mServerManager?.stopService(this)
            unregisterReceiver(mServerManager)
            mServerManager = null
        }
        if (uploadServiceDialog != null) {
            uploadServiceDialog?.let { DialogUtilKt.tryDismiss(it) }
            uploadServiceDialog = null
            uploadServiceDialogView = null
        }
    }

    override fun onServerStart(ip: String?) {
        // The address shown to the user is the server's IP with port 6543.
        val url = "http://$ip:6543/"
        if (uploadServiceDialog != null) {
            uploadServiceDialog?.let { DialogUtilKt.tryDismiss(it) }
            uploadServiceDialogView = null; uploadServiceDialog = null
        }
        // The callbacks below find widgets through uploadServiceDialogView. Until it is set, their
        // null-safe chains change nothing.
        uploadServiceDialog = DialogUtil.showBottomDialog(
            this@AddMusicActivity,
            R.layout.dialog_upload_service,
            UploadServiceInitView(
                activity = this, ipStr = url
            )
        )
        // Back and outside taps can't close the dialog. Only stopUploadService closes it.
        uploadServiceDialog?.setCancelable(false)
        uploadServiceDialog?.setCanceledOnTouchOutside(false)
    }

    override fun onServerStop() {
        stopUploadService()
    }

    override fun onServerError(message: String?) {
        stopUploadService()
    }

    /**
     * Shows the connected title and icon and hides the network tip.
     */
    override fun onClientConnect() {
        uploadServiceDialogView
            ?.findViewById<TextView>(R.id.upload_music_title)
            ?.let {
                it.text = getString(R.string.Music_UploadServiceLined)
            }

        uploadServiceDialogView
            ?.findViewById<ImageView>(R.id.upload_music_line_icon)
            ?.let {
                it.visibility = View.VISIBLE
            }
        uploadServiceDialogView
            ?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.let {
                it.visibility = View.GONE
            }
    }

    /**
     * Swaps the icon for the tip, which reads the file name, two spaces and the uploading text.
     */
    override fun startUpload(name: String) {
        uploadServiceDialogView
            ?.findViewById<ImageView>(R.id.upload_music_line_icon)
            ?.let {
                it.visibility = View.GONE
            }
        uploadServiceDialogView
            ?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.let {
                it.visibility = View.VISIBLE
            }
        uploadServiceDialogView
            ?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.let {
                it.text = "$name  ${toText(R.string.UserInfo_Uploading)}"
            }

    }

    override fun onClientLeave() {
        uploadServiceDialogView
            ?.findViewById<TextView>(R.id.upload_music_title)
            ?.let {
                it.text = getString(R.string.Live_MusicEditInter)
            }

        uploadServiceDialogView
            ?.findViewById<ImageView>(R.id.upload_music_line_icon)
            ?.let {
                it.visibility = View.GONE
            }
        uploadServiceDialogView
            ?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.let {
                it.visibility = View.VISIBLE
            }
        uploadServiceDialogView
            ?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.let {
                it.text = toText(R.string.Live_MusicWifi)
            }
    }

    /**
     * A null media is ignored. For path "/sdcard/x/song.mp3" the tip reads "song.mp3" followed by
     * the success text. The file is then added unselected at the top of the list, and
     * AcceptFileAction is submitted to the cached thread pool.
     */
    override fun acceptFile(media: LocalMedia?) {
        media?.apply {
            uploadServiceDialogView
                ?.findViewById<ImageView>(R.id.upload_music_line_icon)
                ?.let {
                    it.visibility = View.GONE
                }
            uploadServiceDialogView
                ?.findViewById<TextView>(R.id.upload_music_net_tip)
                ?.let {
                    it.visibility = View.VISIBLE
                }
            uploadServiceDialogView
                ?.findViewById<TextView>(R.id.upload_music_net_tip)
                ?.let {
                    it.text =
                        "${this.path.substringAfterLast('/')}  ${toText(R.string.Music_UploadSuccess)}"
                }
            showAddMusicView()
            // Inserting at index 0 puts the newest upload first, and it is not selected.
            dataList.add(0, SelectBean(false, MeLocalMedia.toLocalMedia(this)))
            rv.adapter?.notifyDataSetChanged()
            ThreadPool.submitToCacheThreadPool(AcceptFileAction(this))
        }


    }

     /**
      * The list is changed only when media is non-null and dataList is not empty. The room's
      * musicList is searched even when media is null, and then only an entry with a null path can
      * match.
      */
     override fun delFile(media: LocalMedia?) {
        media?.apply {
            if (dataList.size > 0) {
                uploadServiceDialogView
                    ?.findViewById<ImageView>(R.id.upload_music_line_icon)
                    ?.let {
                        it.visibility = View.GONE
                    }
                uploadServiceDialogView
                    ?.findViewById<TextView>(R.id.upload_music_net_tip)
                    ?.let {
                        it.visibility = View.VISIBLE
                    }
                uploadServiceDialogView
                    ?.findViewById<TextView>(R.id.upload_music_net_tip)
                    ?.let {
                        it.text =
                            "${this.path.substringAfterLast('/')}  ${toText(R.string.Dynamic_DeleteSuc)}"
                    }
                // Returning from the labeled run stops the forEach as soon as one entry is
                // removed. So at most one match is removed, and the loop doesn't keep iterating a
                // list it has just changed.
                run breaking@{
                    dataList.forEach {
                        if (it.t.path == this.path) {
                            dataList.remove(it)
                            return@breaking
                        }
                    }
                }
                rv.adapter?.notifyDataSetChanged()
                // DelFileAction is submitted to the cached thread pool after the adapter has been
                // refreshed.
                ThreadPool.submitToCacheThreadPool(DelFileAction(this))

            }
        }


        // If no AudioRoomActivity is open, the lookup gives nothing and the room list is left
        // alone. Otherwise the first song with the same path is removed from its musicList.
        val activity = AppManager.getAppManager().findActivity(AudioRoomActivity::class.java)
        (activity as? AudioRoomActivity)?.apply {
            run breaking@ {
                musicList.forEach {
                    if (it.path == media?.path) {
                        musicList.remove(it)
                        return@breaking
                    }
                }
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_add_music
    }
}
