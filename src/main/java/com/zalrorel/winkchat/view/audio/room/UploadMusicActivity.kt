/*
 * Scans the device for audio files and shows them in a list where each row has cover art, title,
 * duration with artist, and upload state. scanMusic loads folders through scan(), keeps files that
 * exist on disk, and marks paths found in MusicUploadManager.dao as selected. It then swaps in the
 * manager's own current and waiting items and sets the adapter once the count animation ends. The
 * activity registers itself with MusicUploadManager while open so invoke can refresh single rows,
 * and removes itself in onFinish. When the manager is idle, paths cached under
 * MusicUploadManager.cacheKey that are not yet selected can be re-queued through a dialog.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.SelectAudioUtil
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.withSingle
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.manager.MusicUploadManager
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.model.LocalMediaLoader
import com.luck.picture.lib.tools.DateUtils
import java.io.File
import java.util.TreeSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_upload_music.*
import kotlinx.android.synthetic.main.item_upload_music.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * Because the activity is a function of SelectBean, it can be passed to
 * MusicUploadManager.addListener and removeListener; invoke redraws the row of the item it
 * receives.
 */
class UploadMusicActivity : BaseActivity(), (SelectBean<MeLocalMedia>) -> Unit {

    /**
     * Non-null only while the scan screen is shown; the rotation runnable checks it before
     * reposting itself, so setting it to null ends the loop.
     */
    private var scanLoopRunnable: Runnable? = null
    /**
     * Stays null until a scan has finished and its animation has ended; invoke and the resume
     * dialog both read it, and do nothing while it is null.
     */
    var dataList: MutableList<SelectBean<MeLocalMedia>>? = null

    override fun onFinish() {
        super.onFinish()
        // Unregisters in onFinish so the manager stops calling invoke on a finished activity.
        MusicUploadManager.removeListener(this)
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        llScan.setBackgroundEx("#FFF133-6")

        tvTitle.text = R.string.Music_UploadMusic.toText()


        rv.refreshLayout.isEnabled = false
        // Defaults to true, and is written false only after the user taps the scan button once, so
        // later visits start scanning at once.
        val isFirst: Boolean = SPUtil.readBoolean("upload_music", "isFirst", true)
        if (!isFirst) {
            // A wait of 0 gives no extra delay: the count animation runs only as many milliseconds
            // as there are files.
            scanMusic(0)
        }

        llScan.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                showRvOrScan(false)
                // The 3000 ms wait lengthens the count animation, or the pause before an empty
                // result is shown.
                scanMusic(3_000)
                SPUtil.write("upload_music", "isFirst", false)
            }
        })
        tv2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val intent = Intent(this@UploadMusicActivity, HtmlActivity::class.java)
                intent.putExtra(HtmlActivity.def_title_key, getString(R.string.Live_MusicFileAgreement))
                    .putExtra(
                        HtmlActivity.open_url_key,
                        "https://assets.example/h5/policy/music.html"
                    )
                startActivity(intent)
            }
        })

        MusicUploadManager.addListener(this)


        // An upload already running or queued means the resume prompt is skipped.
        if (MusicUploadManager.data != null || MusicUploadManager.waitDatas.isNotEmpty()) {
            return
        }
        launchIO {
            val list: TreeSet<String>? = withSingle { CacheManager.get<TreeSet<String>>(MusicUploadManager.cacheKey) }
            if (list.isNullOrEmpty()) return@launchIO
            // Waits one or two seconds for scanMusic to fill dataList; if the scan takes longer,
            // dataList is still null, notUploaded is null and nothing is offered.
            delay(1000)
            if (this@UploadMusicActivity.dataList.isNullOrEmpty()) {
                delay(1000)
            }
            // Keeps scanned items whose path is in the cached set and that are not yet marked
            // selected, such as cached paths that never finished.
            val notUploaded = this@UploadMusicActivity.dataList?.filter { old -> list.any { inv -> inv == old.t?.path } && !old.isSelect }
            if (notUploaded.isNullOrEmpty()) return@launchIO
            launchMain {
                this@UploadMusicActivity.showIosDialog(
                    title = getString(R.string.Music_Upload),
                    msg = getString(R.string.Music_ContinueUpload),
                    doneTxt = R.string.Common_SureTitle.toText(),
                    cancelTxt = R.string.Common_Cancel.toText(),
                    cancelClick = {
                        CacheManager.remove(MusicUploadManager.cacheKey)
                        DialogUtilKt.tryDismiss(it)
                    },
                    doneClick = {
                        notUploaded.forEach { t ->
                            MusicUploadManager.add(t)
                        }
                        this@UploadMusicActivity.rv.adapter?.notifyDataSetChanged()
                        DialogUtilKt.tryDismiss(it)
                    }
                )
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_upload_music

    /**
     * 扫描本地音乐文件
     */
    private fun scanMusic(awaitTime: Int) = main {
        // scan() returns null when loading fails, which is handled the same way as no folders.
        val data = scan()
        if (data.isNullOrEmpty()) {
            // On an empty result the list is shown after the wait, and no adapter is set.
            delay(awaitTime.toLong())
            showRvOrScan(true)
            return@main
        }
        // The count animation runs on Main while handlerImages and the merge run on IO; awaiting
        // it keeps the list hidden until the counter has finished.
        val animDeferred = async(Dispatchers.Main) {
            playAnim(awaitTime, data)
        }
        val handlerImages: MutableList<SelectBean<MeLocalMedia>> = handlerImages(data)
        val upload = handlerImagesFromUploadManager(handlerImages)
        animDeferred.await()
        dataList = upload
        setRvAdapter(upload)

        showRvOrScan(true)
    }

    /**
     * Replaces scanned items with the manager's own objects of the same path. Rows test
     * waitDatas.contains(b) and data == b, and invoke uses indexOf, so those checks depend on
     * these swaps. find counts the items still to match: one current item plus two waiting gives
     * 3, and the loop returns early once all three are placed.
     */
    private suspend fun handlerImagesFromUploadManager(list: MutableList<SelectBean<MeLocalMedia>>) = withIO {
        if (MusicUploadManager.data == null && MusicUploadManager.waitDatas.isEmpty()) {
            return@withIO list
        }
        var find = MusicUploadManager.waitDatas.size + (MusicUploadManager.data?.let { 1 } ?: 0)
        for (index in list.indices) {
            val item = list[index]
            if (item.t.path == MusicUploadManager.data?.t?.path) {
                find--
                try {
                    // The try catches the failure of !! if data has become null after the check
                    // above.
                    list[index] = MusicUploadManager.data!!
                } catch (e: Exception) {
                }
            }
            MusicUploadManager.waitDatas.firstOrNull { inv -> inv.t.path == item.t.path }?.let { first ->
                find--
                list[index] = first
            }
            if (find <= 0) {
                return@withIO list
            }

        }
        list
    }

    private fun setRvAdapter(list: MutableList<SelectBean<MeLocalMedia>>) {
        rv.setAdapter(
            object : BaseLtAdapterOneType<SelectBean<MeLocalMedia>>(
                list,
                R.layout.item_upload_music,
                null
            ) {
                override fun setData(
                    v: ViewFind,
                    b: SelectBean<MeLocalMedia>,
                    i: Int,
                    h: BaseLtViewHolder
                ) {
                    // The synthetic lookups below, such as iv and tvName, need the row's ViewFind
                    // to be a LayoutContainer.
                    val containerView = (v as LayoutContainer).containerView!!
                    // Cover art is read from the file's embedded picture on each bind; any failure
                    // leaves mmdl or embedPic null, and the default image is shown.
                    var mmdl: MediaMetadataRetriever? = null
                    try {
                        val parse = Uri.parse(b.t.path)
                        mmdl = MediaMetadataRetriever()
                        mmdl.setDataSource(h.itemView.context, parse)
                    } catch (e: Exception) {
                    }
                    val embedPic = mmdl?.embeddedPicture
                    try {
                        mmdl?.release()
                    } catch (e: Exception) {
                    }
                    var bitmap: Bitmap? = null
                    if (embedPic != null) {
                        bitmap = BitmapFactory.decodeByteArray(embedPic, 0, embedPic.size)
                    }
                    if (bitmap != null) {
                        containerView.iv.setImageBitmap(bitmap)
                    } else {
                        containerView.iv.setImageResource(R.mipmap.img_m)
                    }
                    // A missing title is built from fileName, or else from the path between the
                    // last '/' and the last '.', so "/sdcard/Music/song.mp3" gives "song". A path
                    // with no '.' makes substring throw and gives "".
                    if (b.t.title.isEmpty()) {
                        var title = b.t.fileName ?: try {
                            b.t.path.substring(
                                b.t.path.lastIndexOf('/') + 1,
                                b.t.path.lastIndexOf('.')
                            )
                        } catch (e: Exception) {
                            ""
                        }
                        // Strips an extension from fileName: "a.b.mp3" becomes "a.b". lastIndex >
                        // 0 keeps names that only start with a dot, such as ".mp3".
                        val lastIndex = title.lastIndexOf('.')
                        if (lastIndex > 0) {
                            title = title.substring(0, lastIndex)
                        }
                        // Storing the title means later binds of this item skip the derivation.
                        b.t.title = title
                    }
                    containerView.tvName.text = b.t.title
                    // Gives text like the duration alone, or the duration, a space and the artist
                    // when the artist is set.
                    val strDur = DateUtils.formatDurationTime(b.t.duration)
                    val info = StringBuilder(strDur)
                    if (!b.t.artist.isEmpty()) {
                        info.append(" ")
                        info.append(b.t.artist)
                    }
                    containerView.tvContent.text = info.toString()//3:20 歌手名字

                    // Selected items show the done icon with no click.
                    if (b.isSelect) {
                        containerView.vProgress.visibility = View.INVISIBLE
                        containerView.tvProgress2.setShow(false)
                        containerView.ivProgress.setShow(true)
                        containerView.ivProgress.setImageResource(R.mipmap.icon_yes)
                        containerView.ivProgress.setOnClickListener(null)
                    } else if (MusicUploadManager.waitDatas.contains(b) || !MusicUploadManager.haveNet && MusicUploadManager.data == b) {
                        containerView.vProgress.visibility = View.INVISIBLE
                        containerView.tvProgress2.setShow(false)
                        containerView.ivProgress.setShow(true)
                        containerView.ivProgress.setImageResource(R.mipmap.icon_wait)
                        containerView.ivProgress.setOnClickListener(null)
                    } else {
                        // A negative progress (handlerImages sets -1) means not started: the row
                        // shows an upload button.
                        if (b.progress < 0) {
                            containerView.vProgress.visibility = View.INVISIBLE
                            containerView.tvProgress2.setShow(false)
                            containerView.ivProgress.setShow(true)
                            containerView.ivProgress.setImageResource(R.mipmap.icon_up)
                            // The click takes the holder's position p0, queues that item with the
                            // manager and redraws every row so it switches to the wait icon.
                            setViewClick(h, containerView.ivProgress) { p0 ->
                                MusicUploadManager.add(list[p0])
                                notifyDataSetChanged()
                            }
                        } else {
                            // Any progress of 0 or more shows the progress bar and its number
                            // instead of the icon.
                            containerView.vProgress.visibility = View.VISIBLE
                            containerView.tvProgress2.setShow(true)
                            containerView.ivProgress.setShow(false)
                            containerView.ivProgress.setOnClickListener(null)
                            containerView.vProgress.setProgress(b.progress)
                            containerView.tvProgress2.text = b.progress.toString()
                        }
                    }
                }
            }
        )
    }


    private suspend fun handlerImages(list: MutableList<LocalMediaFolder>) =
        withIO {
            // Paths stored in the manager's dao are the ones shown as already uploaded; a null
            // result counts as none.
            val uploadList = MusicUploadManager.dao.getAll()?.map { it.path } ?: emptyList()


            list[0].images?.asSequence()?.filter {
                if (it.path.startsWith("content://")) {
                    try {
                        it.path = AddMusicActivity.getRealPathFromUri(
                            this@UploadMusicActivity,
                            Uri.parse(it.path)
                        )
                    } catch (e: Exception) {
                        return@filter false
                    }
                }

                try {
                    // Only files that exist on disk are kept; a failed check drops the item.
                    File(it.path).exists()
                } catch (e: Exception) {
                    false
                }
            }?.map {
                val isSelect = uploadList.contains(it.path)
                val meLocalMedia = MeLocalMedia.toLocalMedia(it)
                SelectBean<MeLocalMedia>(isSelect, meLocalMedia).apply {
                    // Each item starts at progress -1, so its row shows the upload button until
                    // the manager reports on it.
                    progress = -1
                }
            }?.toMutableList() ?: ArrayList()
        }

    /**
     * 数量轮播
     */
    private suspend fun playAnim(awaitTime: Int, list: MutableList<LocalMediaFolder>) {
        // Suspends until the listener given to setListener reports 1, so scanMusic's await returns
        // only once the animation has finished.
        suspendCoroutine<Unit> { cot ->
            val size = list[0].images.nullSize()
            val listener: (Int) -> Unit = { finished ->
                if (finished == 1) {
                    cot.resume(Unit)
                }
            }
            ValueAnimator.ofInt(0, size).apply {
                // The counter runs from 0 to the file count over count plus awaitTime
                // milliseconds: 120 files with a 3000 ms wait take 3120 ms.
                setDuration(size + awaitTime.toLong())
                    .addUpdateListener {
                        val value = it.animatedValue as? Int ?: return@addUpdateListener
                        // Percent of the count reached so far: a value of 60 out of 120 gives 50.
                        val progress = value * 100 / size
                        tvScannedMusic.text =
                            String.format(getString(R.string.Music_Scanned_Musics), value)
                        tvProgress.text = String.format(getString(R.string.Music_Finished), progress)
                        pb.progress = progress
                    }
                setListener(listener).start()
            }
        }
    }

    /**
     * 回调做替换，使用挂起
     */
    private suspend fun scan(): MutableList<LocalMediaFolder>? {
        // Wraps the callback loader in a suspend call: the folders on success, null on
        // loadMediaDataError.
        return suspendCoroutine { cot ->
            SelectAudioUtil.getAudioDataByPermissionsSd(this, object :
                LocalMediaLoader.LocalMediaLoadListener {
                override fun loadComplete(folders: MutableList<LocalMediaFolder>) {
                    cot.resume(folders)
                }

                override fun loadMediaDataError() {
                    cot.resume(null)
                }
            })
        }
    }

    /**
     * true shows the back button, list and scan button and hides the scan group; false does the
     * reverse and starts the spinning icon.
     */
    private fun showRvOrScan(show: Boolean) {
        ivBack.setShow(show)
        rv.setShow(show)
        this.groupScan.setShow(!show)
        llScan.setShow(show)
        if (!show) {
            // 每秒转一圈，直到扫描结束或页面关闭
            val tmp = object : Runnable {
                override fun run() {
                    ivProgress.startAnimator("rotation", 1000, *floatArrayOf(0f, 360f))
                        .setInterpolator(LinearInterpolator())
                    if (scanLoopRunnable != null && !isFinishing) {
                        HandlerPool.postDelayed(1000, this, "default")
                    }
                }
            }
            HandlerPool.postDelayed(1000, tmp, "default")
            scanLoopRunnable = tmp
        } else {
            scanLoopRunnable = null
        }
    }

    override fun invoke(p1: SelectBean<MeLocalMedia>) {
        //索引
        val idx = dataList?.indexOf(p1) ?: return
        if (idx < 0) {
            return
        }
        // While progress is between 1 and 99, a visible row's progress views are set directly.
        // This avoids a full rebind, which would read the cover art again on every update.
        if (p1.progress in 1..99) {
            try {
                val view = rv?.layoutManager?.findViewByPosition(idx)
                if (view != null) {
                    HandlerPool.post {
                        view.vProgress.visibility = View.VISIBLE
                        view.tvProgress2.setShow(true)
                        view.ivProgress.setShow(false)
                        view.ivProgress.setOnClickListener(null)
                        view.vProgress.setProgress(p1.progress)
                        view.tvProgress2.text = p1.progress.toString()
                    }
                } else {
                    // A row that is not on screen is marked changed, so it binds with the new
                    // state when it appears.
                    HandlerPool.post {
                        rv?.adapter?.notifyItemChanged(idx)
                    }
                }
            } catch (e: Exception) {
                // Any error while updating the row is handed to upload() instead of being thrown.
                e.upload()
            }
        } else {
            // Other values, such as 0, 100 or a negative progress, rebind the row so setData picks
            // the right state and icon.
            HandlerPool.post {
                rv?.adapter?.notifyItemChanged(idx)
            }
        }
    }
}
