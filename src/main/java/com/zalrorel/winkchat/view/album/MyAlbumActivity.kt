/*
 * Shows the user's album as a three-column grid and lets them add, replace, delete, reorder and
 * retry uploads of photos and videos, or switch into a private-edit mode that marks chosen items
 * private. Album data comes from AlbumManager as a list of AlbumWrapper items held in datas; the
 * adapter, the drag helper and the privacy and delete requests all read and change that same list.
 * AlbumManager pushes upload progress, failure and success back through DataChangeListener, and
 * each result reloads the list through resetData. Picker and camera results all end in
 * handlerSelectResult, which queues a pending item and starts its upload.
 */
package com.zalrorel.winkchat.view.album

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AlbumWrapper
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.MediaPathUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.VideoUtil
import com.zalrorel.winkchat.utils.getRealPathFromUri
import com.zalrorel.winkchat.utils.getSelectPhotoIntent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.GridSpacingItemDecoration
import com.zalrorel.winkchat.view.adapter.MyAlbumAdapter
import com.zalrorel.winkchat.view.dynamic.dialog.SelectPhotoOrVideoDialog
import com.zalrorel.winkchat.view.media.CameraXActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Registers with AlbumManager in monCreate and unregisters in monDestroy, so upload callbacks only
 * arrive while the screen exists.
 */
class MyAlbumActivity : BaseActivity(), MyAlbumAdapter.Callback, AlbumManager.DataChangeListener {
    private val recyclerView by lazyNONE { findViewById<RecyclerView>(R.id.recycler_view) }
    private val titleView by lazyNONE { findViewById<TextView>(R.id.tvTitle) }
    /**
     * Album list from AlbumManager.getAlbums(false); null until first loaded, and replaced on
     * every resetData call.
     */
    private var datas: MutableList<AlbumWrapper>? = null
    private var adapter: MyAlbumAdapter? = null
    /**
     * True while in private-edit mode; the grid's edit state, the title and the visible texts all
     * follow it.
     */
    var isSetPrivate: Boolean = false
    private var moveSortTouchHelper: MoveSortTouchHelper? = null
    /**
     * Time of the last progress refresh, used to limit redraws during uploads to about one per
     * second.
     */
    private var lastProgressUpdateTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_my_album

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        AlbumManager.getInstance().registerListener(this)
        // The extra is written by Builder.build, so a caller can open the screen straight into
        // private-edit mode.
        isSetPrivate = intent.getBooleanExtra(def_edit_key, false)
        initTitle()
        initView()
    }

    override fun monDestroy() {
        AlbumManager.getInstance().unregisterListener(this)
        // Drops any selection changes that were made in edit mode but never saved: each item's
        // isSelected goes back to its media's isPrivate, and items without media end up
        // unselected.
        AlbumManager.getInstance().getAlbums(false)?.forEach {
            it.isSelected = false
            if (it.media != null) {
                it.isSelected = it.media.isPrivate
            }
        }
        super.monDestroy()
    }

    private fun initView() {
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, ScreenUtil.dip2px(this, 5f), false))
        findViewById<TextView>(R.id.tvBottom1).visibility = if (isSetPrivate) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvTop).visibility = if (isSetPrivate) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvBottom2).visibility = if (isSetPrivate) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvLook).setBackgroundEx("#6AEEE4,#4DCDFE,0-20")
        findViewById<View>(R.id.vBack).setBackgroundEx("#00FFFFFF,#FFFFFF,270-0")
        // Opens the current user's profile page; the listener ignores repeat taps within 500 ms.
        findViewById<TextView>(R.id.tvLook).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(view: View?) {
                if (view == null) {
                    uploadNullPointerException()
                }
                startActivity(UserInfoActivity.Builder().setAccount(UserManager.getInstance().userId).build(this@MyAlbumActivity))
            }
        })
        // The back arrow's listener is attached in a post, so it is set only after the current
        // message has been handled.
        post {
            findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    if (view == null) {
                        uploadNullPointerException()
                    }
                    monBackPressed()
                }
            })
        }
    }

    override fun monResume() {
        super.monResume()
        // Reloads every time the screen returns, which also picks up changes made in the preview
        // screens.
        resetData()
    }

    private fun resetData() {
        datas = AlbumManager.getInstance().getAlbums(false)
        if (adapter == null) {
            // The last argument is derived from the screen width, e.g. a 1080 px width with
            // 30.dp() at 90 px gives (990 * 160 / 3 / 115).toInt() = 459.
            adapter = MyAlbumAdapter(this, datas, max_size, ((ScreenUtil.getScreenWidth(this) - 30.dp()) * 160 / 3 / 115).toInt())
        } else {
            adapter?.setDatas(datas)
        }
        // RecyclerView registers an observer on its adapter when the adapter is attached, so this
        // check attaches the adapter only once rather than on every resume.
        if (!adapter!!.hasObservers()) {
            recyclerView.adapter = adapter
        }
        adapter!!.setCallback(this)
        // If RecyclerView is in the middle of a layout pass, the edit flag is set only after that
        // pass ends.
        if (recyclerView.isComputingLayout) {
            recyclerView.post {
                adapter!!.isEdit = isSetPrivate
            }
        } else {
            adapter!!.isEdit = isSetPrivate
        }
        // The touch helper is created and attached only once; later reloads only pass it the
        // current adapter, so it is never attached twice.
        if (moveSortTouchHelper == null) {
            moveSortTouchHelper = MoveSortTouchHelper(adapter)
            ItemTouchHelper(moveSortTouchHelper!!).attachToRecyclerView(recyclerView)
            moveSortTouchHelper!!.setCallback(object : MoveSortTouchHelper.LocationChangeCallback {
                // After a drag, the list is reloaded first so that swapPosition reads the new
                // order.
                override fun onChange(srcId: Long) {
                    resetData()
                    swapPosition(srcId)
                }
            })
        } else {
            moveSortTouchHelper!!.setMyAlbumAdapter(adapter)
        }
    }

    /**
     * Finds srcId in the reloaded list and sends the id of the item just after it. For ids [11,
     * 12, 13], moving 12 sends toId 13; if 13 was moved, or srcId is not found, or the next item
     * has no media, toId stays 0. The result of the request is ignored.
     */
    private fun swapPosition(srcId: Long) {
        Log.e("src_id", "" + srcId.toString())
        var toId = 0L
        for (i in 0 until datas!!.size) {
            if (datas!![i].media != null && datas!![i].media.id == srcId) {
                val toIndex = i + 1
                if (toIndex < datas!!.size) {
                    toId = datas!![toIndex].media?.id ?: 0L
                }
                break
            }
        }
        LogUtil.e("to_id", "" + toId.toString())
        getIPost().moveAlbum(srcId, toId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    override fun onSuccess(result: Boolean) {
                    }
                })
    }

    private fun initTitle() {
        if (isSetPrivate) {
            titleView.text = getString(R.string.Album_PrivateTitle)
            findViewById<TextView>(R.id.tvSet).setShow(true)
            // initTitle runs before resetData, so the list is loaded here just for the empty
            // check.
            if (datas == null) {
                datas = AlbumManager.getInstance().getAlbums(false)
            }
            // The empty state appears only when a list exists and none of its items has media; a
            // null list gives null, not 0, so the grid stays visible.
            if (datas?.count { it.media != null } == 0) {
                findViewById<NestedScrollView>(R.id.nsv).setShow(false)
                findViewById<LinearLayout>(R.id.llEmpty).setShow(true)
                findViewById<TextView>(R.id.tvSet).setShow(false)
            }
            findViewById<TextView>(R.id.tvTop).setShow(true)
            findViewById<TextView>(R.id.tvBottom1).setShow(true)
            findViewById<TextView>(R.id.tvBottom2).setShow(false)
            findViewById<View>(R.id.vBack).setShow(true)
            findViewById<LinearLayout>(R.id.ll).setShow(false)
        } else {
            titleView.text = getString(R.string.Info_MyPhoto)
            findViewById<NestedScrollView>(R.id.nsv).setShow(true)
            findViewById<LinearLayout>(R.id.llEmpty).setShow(false)
            findViewById<TextView>(R.id.tvTop).setShow(false)
            findViewById<TextView>(R.id.tvBottom1).setShow(false)
            findViewById<TextView>(R.id.tvBottom2).setShow(true)
            findViewById<View>(R.id.vBack).setShow(false)
            findViewById<LinearLayout>(R.id.ll).setShow(true)
            findViewById<TextView>(R.id.tvSet).setShow(false)
        }
    }

    override fun monBackPressed() {
        // In edit mode, back leaves edit mode and saves the selection (see switchEdit) instead of
        // closing the screen.
        if (isSetPrivate) {
            switchEdit()
            return
        }
        super.monBackPressed()
    }

    /**
     * Toggles between normal and private-edit modes. Leaving edit mode sends the current selection
     * to the server through setPrivate; entering it uses the same empty-state check as initTitle.
     */
    private fun switchEdit() {
        if (isSetPrivate) {
            isSetPrivate = false
            titleView.text = getString(R.string.Info_MyPhoto)
            findViewById<NestedScrollView>(R.id.nsv).setShow(true)
            findViewById<LinearLayout>(R.id.llEmpty).setShow(false)
            findViewById<TextView>(R.id.tvTop).setShow(false)
            findViewById<TextView>(R.id.tvBottom1).setShow(false)
            findViewById<TextView>(R.id.tvBottom2).setShow(true)
            findViewById<View>(R.id.vBack).setShow(false)
            findViewById<LinearLayout>(R.id.ll).setShow(true)
            findViewById<TextView>(R.id.tvSet).setShow(false)
            adapter!!.isEdit = false
            setPrivate()
        } else {
            isSetPrivate = true
            findViewById<TextView>(R.id.tvSet).setShow(true)
            if (datas == null) {
                datas = AlbumManager.getInstance().getAlbums(false)
            }
            if (datas?.count { it.media != null } == 0) {
                findViewById<NestedScrollView>(R.id.nsv).setShow(false)
                findViewById<LinearLayout>(R.id.llEmpty).setShow(true)
                findViewById<TextView>(R.id.tvSet).setShow(false)
            }
            adapter!!.isEdit = true
            titleView.text = getString(R.string.Album_PrivateTitle)
            findViewById<TextView>(R.id.tvTop).setShow(true)
            findViewById<TextView>(R.id.tvBottom1).setShow(true)
            findViewById<TextView>(R.id.tvBottom2).setShow(false)
            findViewById<View>(R.id.vBack).setShow(true)
            findViewById<LinearLayout>(R.id.ll).setShow(false)
        }
        findViewById<TextView>(R.id.tvBottom1).visibility = if (isSetPrivate) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvTop).visibility = if (isSetPrivate) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvBottom2).visibility = if (isSetPrivate) View.GONE else View.VISIBLE
    }

    /**
     * Sends the ids of all selected items as a JSON array, e.g. "[11,13]", together with the value
     * 1. On success the local flags are rebuilt to match exactly what was sent; on failure or a
     * false result, each selection goes back to the item's stored isPrivate.
     */
    private fun setPrivate() {
        val ids = ArrayList<Long>()
        datas!!.forEach {
            if (it.isSelected) {
                ids.add(it.media.id)
            }
        }
        val s = Gson().toJson(ids)
        getIPost().setPrivate(s,1, null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    override fun onError(code: Int, e: Throwable): Boolean {
                        datas!!.forEach {
                            if (it.media != null) {
                                it.isSelected = it.media.isPrivate
                            }
                        }
                        return super.onError(code, e)
                    }

                    override fun onSuccess(result: Boolean) {
                        if (result) {
                            // First clears every item, then marks only the submitted ids as
                            // private and selected, so items that were deselected lose their
                            // private flag.
                            datas!!.forEach {
                                it.isSelected = false
                                if (it.media != null) {
                                    it.media.isPrivate = false
                                }
                            }
                            datas!!.forEach {
                                if (it.media != null) {
                                    if (ids.contains(it.media.id)) {
                                        it.media.isPrivate = true
                                        it.isSelected = true
                                    }
                                }
                            }
                            adapter!!.notifyDataSetChanged()
                        } else {
                            run {
                                datas!!.forEach {
                                    if (it.media != null) {
                                        it.isSelected = it.media.isPrivate
                                    }
                                }
                            }
                        }
                    }
                })
    }

    override fun onItemClick(position: Int) {
        // Tapping an item whose upload failed starts the upload again instead of opening a
        // preview.
        if (datas!![position].uploadFail) {
            AlbumManager.getInstance().reUpload(datas!![position])
            return
        }
        if (isSetPrivate && datas!![position].media != null) {
            // The preview index counts only uploaded media. The grid position minus the number of
            // pending uploads is clamped at 0: with 2 pending, position 5 opens index 3 and
            // position 1 opens index 0.
            startActivityForResult(PreviewAlbumEditActivity.Builder().setDefIndex((position - AlbumManager.getInstance().waitUpload.size).let { it: Int ->
                if (it >= 0) {
                    it
                } else 0
            }).build(this), REQUEST_EDIT_ALBUM)
            // Returning RESULT_OK from this editor is handled in onActivityResult.
            return
        }
        // In normal mode, items that have no media yet, such as pending uploads, open nothing.
        if (datas!![position].media == null) {
            return
        }
        startActivity(PreviewAlbumActivity.Builder().setDefIndex((position - AlbumManager.getInstance().waitUpload.size).let { it: Int ->
            if (it >= 0) {
                it
            } else 0
        }).build(this))
    }

    /**
     * One dialog is created and reused for every slot.
     */
    private var selectPhotoOrVideoDialog: SelectPhotoOrVideoDialog? = null
    override fun onSelect(position: Int) {
        if (selectPhotoOrVideoDialog == null) {
            selectPhotoOrVideoDialog = SelectPhotoOrVideoDialog(this).apply {
                setShowVideo(false)
            }
        }
        // The callback is replaced on every call, so the dialog's actions always use the most
        // recently tapped position.
        selectPhotoOrVideoDialog!!.setCallback(object : SelectPhotoOrVideoDialog.Callback() {
            override fun onTake() {
                takePhotoOrVideo(position)
            }

            override fun onSelectPhoto() {
                selectPhoto(position)
            }

            override fun onSelectVideo() {
                selectVideo(position)
            }

            override fun onDelete() {
                deleteItem(position)
            }
        })
        // Delete is offered only when the position is inside the list and that item already has
        // media.
        selectPhotoOrVideoDialog!!.setShowDeleteBt(position < nullSize(datas) && datas?.getOrNull(position)?.media != null)
        // If the dialog is already open, only its callback and delete button are updated.
        if (selectPhotoOrVideoDialog!!.isShowing) return
        selectPhotoOrVideoDialog!!.show()
    }

    private fun deleteItem(position: Int) {
        if (datas == null) {
            datas = AlbumManager.getInstance().getAlbums(false)
        }
        // Positions outside the list do nothing. The item is flagged as deleted before the
        // confirmation dialog opens.
        datas?.getOrNull(position)?.apply {
            isDeleted = true
            // Media type 1 picks the photo strings and any other type picks the video strings, in
            // line with handlerSelectResult, where 1 means photo and 2 means video.
            val title = getString((media != null && media?.type == 1) yes R.string.Camera_DeletePhoto no R.string.Camera_DeleteVideo)
            val msg = getString((media != null && media?.type == 1) yes R.string.App_ConfirmDeletePhotoTip no R.string.App_ConfirmDeleteVideo)
            val ok = getString(R.string.Common_SureTitle)
            this@MyAlbumActivity.showIosDialog(title, msg, ok) {
                if (media != null) {
                    //delete media
                    main {
                        showLoading(this@MyAlbumActivity)
                        // The server delete comes first; only then is the item removed from the
                        // manager by its id string and from the local list and grid.
                        getIPost().delAlbum(media?.id
                                ?: 0L).checkAndGet(this@MyAlbumActivity)
                        AlbumManager.getInstance().removeAlbum(false, media?.id.toString() + "")
                        datas?.removeAt(position)
                        adapter?.notifyItemRemoved(position)
                    }
                } else {
                    //not uploaded yet, drop the local item
                    AlbumManager.getInstance().removeAlbum(true, uploadPath)
                    datas?.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                }
            }
        }
    }

    /**
     * Toggles the tapped item, then deselects every other item of the same media type and every
     * item without media. So at most one photo and one video stay selected: choosing a photo at 2
     * while the photo at 5 is selected clears 5 but leaves a selected video alone.
     */
    override fun onSelectClick(position: Int) {
        if (position >= nullSize(datas)) return
        val checkType = datas!![position].media?.type
        datas!![position].isSelected = !datas!![position].isSelected
        for (i in 0 until datas!!.size) {
            if (datas!![i].media == null) {
                datas!![i].isSelected = false
                continue
            }
            if (i == position) {
                continue
            }
            val type = datas!![i].media.type
            if (checkType == type) {
                datas!![i].isSelected = false
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    private fun selectPhoto(position: Int) {
        PermissionsUtil.requestPermission(this, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                // Opens the picker for a single compressed photo; the result goes to
                // handlerSelectPhoto with the slot position.
                jumpForResult2(getSelectPhotoIntent(1, isCompress = true)) { data -> handlerSelectPhoto(data, position) }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun selectVideo(position: Int) {
        PermissionsUtil.requestPermission(this, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                // Picks from the system video gallery; the chosen URI is resolved to a file path
                // in handlerSelectVideo.
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
                jumpForResult2(intent) { data -> handlerSelectVideo(data, position) }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun takePhotoOrVideo(position: Int) {
        PermissionsUtil.requestPermission(this, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                // The camera gets the 60 and 3 length limits. A captured photo becomes type 1 and
                // a video becomes type 2.
                CameraXActivity.jumpAll(this@MyAlbumActivity, video_max_length, video_min_length) { mIsPhoto, path ->
                    handlerSelectResult(path, mIsPhoto yes 1 no 2, position)
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The edit preview returned OK, so the normal-mode UI is restored without calling
        // setPrivate. adapter.isEdit is not changed here; the onResume that follows calls
        // resetData, which sets it back from isSetPrivate.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_ALBUM) {
            isSetPrivate = false
            findViewById<NestedScrollView>(R.id.nsv).setShow(true)
            findViewById<LinearLayout>(R.id.llEmpty).setShow(false)
            titleView.text = getString(R.string.Info_MyPhoto)
            findViewById<TextView>(R.id.tvTop).setShow(false)
            findViewById<TextView>(R.id.tvBottom1).setShow(false)
            findViewById<TextView>(R.id.tvBottom2).setShow(true)
            findViewById<View>(R.id.vBack).setShow(false)
            findViewById<LinearLayout>(R.id.ll).setShow(true)
            findViewById<TextView>(R.id.tvSet).setShow(false)
        }
    }

    /**
     * Only the first picked item is used. Its path is chosen in this order: compressed path, then
     * cropped path, then on Android Q and later a real path resolved from the URI, then the raw
     * path. A null result becomes "". Images go on as type 1 and anything else as type 2.
     */
    fun handlerSelectPhoto(data: Intent?, position: Int) {
        data?.let {
            val localMedia = PictureSelector.obtainMultipleResult(it)
            localMedia.map {
                val path = if (it.isCompressed) it.compressPath
                else if (it.isCut) it.cutPath
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) getRealPathFromUri(SampleApplicationLike.getApp(), Uri.parse(it.path))
                else it.path
                (path ?: "") to PictureMimeType.eqImage(it.mimeType)
            }.apply {
                if (this.isNotEmpty()) {
                    this[0].apply {
                        if (second) {
                            handlerSelectResult(first, 1, position)
                        } else {
                            handlerSelectResult(first, 2, position)
                        }
                    }
                }
            }
        }
    }

    fun handlerSelectVideo(data: Intent?, position: Int) {
        val uri = data!!.data
        // Reads the file path from the DATA column. If the column is missing, the path comes from
        // MediaPathUtil instead, and the length check waits until handlerSelectResult.
        val cursor = managedQuery(uri, arrayOf(MediaStore.Audio.Media.DATA), null, null, null)
        var path: String? = ""
        val column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
        if (column_index > -1) {
            cursor.moveToFirst()
            path = cursor.getString(column_index)
            var seconds = VideoUtil.getMediaLength(path)
            // getMediaLength is compared in milliseconds, so the 3-second minimum is 3000.
            if (seconds < video_min_length * 1000) {
                showToast(R.string.UserInfo_VideoLengthCannotLessThan3Second)
                return
            }
        } else {
            path = MediaPathUtil.getFilePathFromURI(this, uri)
        }
        if (TextUtils.isEmpty(path)) {
            showToast(R.string.UserInfo_VideoCannotBeRead)
            return
        }
        handlerSelectResult(path!!, 2, position)
    }

    /**
     * Queues one pending item at the tapped slot and hands it to AlbumManager to upload. The
     * position is clamped to the list size: with 4 items, position 7 becomes 4 and the item is
     * appended, while position 2 replaces the item at 2 through setItem.
     */
    fun handlerSelectResult(path: String, type: Int, position: Int) {
        if (type == 2) {
            val duration = VideoUtil.getMediaLength(path)
            // A video shorter than video_min_length seconds is rejected before anything is queued.
            if (duration < video_min_length * 1000) {
                showToast(R.string.UserInfo_VideoLengthCannotLessThan3Second)
                return
            }
        }
        if (datas == null) {
            datas = AlbumManager.getInstance().getAlbums(false)
        }
        val index = if (position >= nullSize(datas)) nullSize(datas) else position
        var item = AlbumWrapper()
        item.uploadPath = path
        item.waitUpload = true
        item.type = type
        item.position = index
        AlbumManager.getInstance().upload(item)
        if (nullSize(datas) > item.position) {
            adapter?.setItem(item)
        } else {
            adapter?.addItem(item)
        }
    }

    /**
     * Uses only the first path and treats it as a photo; an empty list does nothing.
     */
    private fun handlerSelectResult(paths: MutableList<String>, position: Int) {
        if (paths.isEmpty()) return
        handlerSelectResult(paths[0], 1, position)
    }

    /**
     * Finds the pending item by its upload path and switches it from waiting to uploading. The
     * grid is redrawn on the UI thread at most once per second: with the first call passing, calls
     * 400 ms later are skipped and one 1200 ms later refreshes.
     */
    override fun onProgressChange(path: String, progress: Int) {
        datas!!.forEach {
            if (it.media == null && it.uploadPath == path) {
                it.isUploading = true
                it.waitUpload = false
                it.uploadProgress = progress
            }
        }
        if (System.currentTimeMillis() - lastProgressUpdateTime > 1000) {
            runOnUiThread {
                adapter!!.notifyDataSetChanged()
            }
            lastProgressUpdateTime = System.currentTimeMillis()
        }
    }

    /**
     * Both outcomes reload the list from AlbumManager, which holds the updated item state.
     */
    override fun onUploadFail(path: String) {
        resetData()
    }

    override fun onUploadSuccess(path: String, media: Media) {
        resetData()
    }

    companion object {
        /**
         * Passed to the adapter as its size limit.
         */
        const val max_size = 48
        /**
         * Request code for the edit preview; it is checked in onActivityResult.
         */
        private const val REQUEST_EDIT_ALBUM = 48
        private const val def_edit_key = "def_edit_key"
        const val REQUEST_TAKE_PHOTO = 96
        const val REQUEST_TAKE_VIDEO = 230
        const val REQUEST_TAKE_PHOTO_OR_VIDEO = 358
        const val REQUEST_SELECT_VIDEO = 765
        const val READ_WRITE_TAKE_PHOTO = 446
        const val READ_WRITE_PHOTO = 794
        const val READ_WRITE_TAKE_VIDEO = 447
        const val READ_WRITE_VIDEO = 444
        const val READ_WRITE_TAKE_VIDEO_PHOTO = 445
        private const val REQUEST_SELECT_PHOTO = 257
        private const val REQUEST_SEARCH_LOCATION = 0x102

        /**
         * Limits in seconds for videos; the minimum is turned into milliseconds wherever a
         * duration is checked.
         */
        const val video_max_length: Int = 60

        const val video_min_length: Int = 3
    }

    /**
     * Builds the launch intent. setDefEdit(true) makes monCreate start the screen in private-edit
     * mode.
     */
    class Builder {
        private var defEdit = false
        fun setDefEdit(defEdit: Boolean): Builder {
            this.defEdit = defEdit
            return this
        }

        fun build(context: Context): Intent {
            val intent = Intent(context, MyAlbumActivity::class.java)
            intent.putExtra(MyAlbumActivity.def_edit_key, defEdit)
            return intent
        }
    }
}
