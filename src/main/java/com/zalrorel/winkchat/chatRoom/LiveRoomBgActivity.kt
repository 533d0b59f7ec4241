/*
 * Lets the user pick a live-room background from a two-column grid and save it for the room given
 * in the "id" extra. The list starts with a custom slot at index 0, followed by backgrounds from
 * the cached config, and getCustomBg later swaps that slot for the user's saved custom
 * backgrounds. Tapping a cell with no photo, or tapping the selected first cell again, picks a
 * photo and compresses it with Luban. Its MD5 is then checked with the server, and the photo is
 * uploaded only if the server does not already have it; the result replaces index 0. Save sends
 * the chosen photo's id and returns its big URL as the activity result.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.bean.CheckCustomRoomBgBean
import com.zalrorel.winkchat.chatRoom.bean.RoomBgBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.MD5
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.selectPhotoByPermissionsCameraAndSd
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban

class LiveRoomBgActivity : BaseActivity() {
    /**
     * The adapter is built from this list, and in-place edits to it are followed by notify calls.
     */
    lateinit var roomBgList: MutableList<RoomBgBean>
    lateinit var myAdapter: MyAdapter
    /**
     * A value of -1 means nothing is chosen yet. The click handler sets this field and the
     * adapter's own index together.
     */
    var selectedIndex: Int = -1

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        val roomid = intent.getStringExtra("id")
        findViewById<TextView>(R.id.tvTitle).text = R.string.Live_bgTitle.toText()
        val right = findViewById<TextView>(R.id.tvRight)
        right.text = R.string.Info_Save.toText()
        right.textSize = 14f
        right.visibility = View.VISIBLE
        right.setTextColor(Color.parseColor("#00BBFF"))
        right.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Save needs a selection because commit reads the photo of the selected item.
                if (selectedIndex < 0) {
                    getString(R.string.Live_ChooseBackground).showToast()
                } else {
                    commit(roomid, selectedIndex)
                }
            }
        })

        // The slot has a title and no photo, so the adapter draws the add icon for it and tapping
        // it starts photo picking.
        roomBgList = mutableListOf(
            RoomBgBean().apply {
                title = getString(R.string.Live_BackCustom)
            }
        )
        val config: Config = Config.getConfig()
        val room = config.result.room
        // Config backgrounds follow the custom slot: with two config entries the list is [custom,
        // bg1, bg2].
        if (room?.bgs != null) roomBgList.addAll(room.bgs)
        findViewById<RecyclerView>(R.id.rc).layoutManager = GridLayoutManager(this, 2)
        myAdapter = MyAdapter(roomBgList)
        findViewById<RecyclerView>(R.id.rc).adapter = myAdapter
        myAdapter.setOnItemClickListener { _, _, position ->
            if (roomBgList[position].photo == null) {
                selectAndUploadPhoto()
                //跳出，不setSelected
                return@setOnItemClickListener
            }
            // For example, the first tap on an uploaded custom background at 0 selects it, and a
            // second tap on it opens the picker to replace it.
            if (selectedIndex == 0 && selectedIndex == position) {
                //第一个自定义且被选中
                selectAndUploadPhoto()
                return@setOnItemClickListener
            }
            selectedIndex = position
            myAdapter.setSelected(selectedIndex)
        }
        getCustomBg()
    }

    private fun selectAndUploadPhoto() {
        selectPhotoByPermissionsCameraAndSd(
            1,
            false
        ) { activity, it ->
            val filePath = it[0]
            // Compression runs inside launchIO. Then main is used to show the loading dialog and
            // start the requests.
            launchIO {
                val file = File(filePath)
                // ignoreBy sets Luban's skip threshold in KB, so files below LIMIT_SIZE are not
                // compressed. get()[0] takes the single result for the one loaded file.
                val compressFile = Luban.with(SampleApplicationLike.getApp())
                        .load(file)
                        .ignoreBy(LIMIT_SIZE)
                        .setFocusAlpha(false).get()[0]
                main {
                    // The dialog cannot be cancelled. It is closed in the already-exists branch,
                    // on a check error, and when the upload completes.
                    showLoading(activity)?.setCancelable(false)
                    // Reuse a background already on the server if its MD5 is known, otherwise upload it
                    iPost.checkRoomCustomBg(MD5.getStreamMD5(compressFile.absolutePath), "background")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<CheckCustomRoomBgBean>(this@LiveRoomBgActivity) {
                            override fun onSuccess(t: CheckCustomRoomBgBean) {
                                // The server's copy is used only when it also returns data;
                                // otherwise the photo is uploaded.
                                if (t.exist && t.data != null) {
                                    // Only slot 0 changes and is redrawn, and the current
                                    // selection index is kept.
                                    roomBgList[0] = t.data
                                    myAdapter.notifyItemChanged(0)
                                    dismissLoading()
                                } else {
                                    // The compressed file is sent as the multipart field "photo"
                                    // under its own file name.
                                    val requestBody = RequestBody.create(MediaType.parse("image/*"), compressFile)
                                    val photo: MultipartBody.Part = MultipartBody.Part.createFormData("photo", compressFile.name, requestBody)
                                    iPost.uploadRoomCustomBg(photo)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<RoomBgBean>(this@LiveRoomBgActivity) {
                                            override fun onSuccess(t: RoomBgBean) {
                                                roomBgList[0] = t
                                                myAdapter.notifyItemChanged(0)
                                            }

                                            override fun onError(code: Int, t: Throwable): Boolean {
                                                super.onError(code, t)
                                                return false
                                            }

                                            override fun onComplete() {
                                                super.onComplete()
                                                dismissLoading()
                                            }
                                        })
                                }
                            }

                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                dismissLoading()
                                return false
                            }
                        })
                }
            }
        }
    }

    /**
     * Replaces the single slot at index 0 with every returned custom background and shifts the
     * config backgrounds right. For example, two results give [c1, c2, bg1, ...], while an empty
     * result keeps the placeholder.
     */
    private fun getCustomBg() {
        main {
            val rooms: List<RoomBgBean> = iPost.getRoomCustomBg().checkAndGet()
            if (rooms.isNotEmpty()) {
                // Drops the placeholder before inserting the server list at the front.
                roomBgList.removeFirst()
                roomBgList.addAll(0, rooms)
                myAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Keeps its own selectedIndex and compares it with each row's layout position when binding.
     */
    inner class MyAdapter(datas: List<RoomBgBean>) : BaseQuickAdapter2<RoomBgBean, BaseViewHolder>(R.layout.item_room_bg, datas) {
        var selectedIndex: Int = -1
        override fun convert2(helper: BaseViewHolder, item: RoomBgBean) {
            val b: Boolean = (selectedIndex == helper.layoutPosition)
            helper.setVisible(R.id.iv_select, b)
            val flLayout = helper.getView<FrameLayout>(R.id.flLayout)
            flLayout.isSelected = b
            // The tip shows only when the selected cell is the first one.
            helper.setVisible(R.id.tvSelectImgTip, b && selectedIndex == 0)
            val iv: ImageView = helper.getView(com.cuechat.voice.group.R.id.iv)
            // A photo-less item shows the add icon centered inside. Otherwise the photo's big URL
            // is loaded and cropped to fill.
            if (item.photo == null) {
                iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
                iv.setImageResource(R.drawable.addvideo)
            } else {
                iv.scaleType = ImageView.ScaleType.CENTER_CROP
                helper.getView<ImageView>(com.cuechat.voice.group.R.id.iv).loadUrl(item.photo.big_url)
            }
            helper.setText(com.cuechat.voice.group.R.id.tv, item.title)
        }

        /**
         * Refreshes every row, so the previously selected cell also loses its highlight.
         */
        fun setSelected(position: Int) {
            this.selectedIndex = position
            notifyDataSetChanged()
        }
    }

    /**
     * Posts the chosen background for the room and closes the screen with the result only when the
     * server answers true.
     */
    internal fun commit(id: String?, selectedIndex: Int) {
        showLoading(this)
        val photoId = roomBgList[selectedIndex].photo.id
        iPost.roomBg(id!!, photoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this@LiveRoomBgActivity) {
            override fun onSuccess(t: Boolean) {
                // A false answer leaves the screen open, and the loading dialog is still closed in
                // onComplete.
                if (t) {
                    val data = Intent()
                    // The caller reads the new background's big URL from the "url" extra.
                    data.putExtra("url", roomBgList[selectedIndex].photo.big_url)
                    setResult(RESULT_OK, data)
                    finish()
                }
            }

            // Closes the dialog shown at the start of commit.
            override fun onComplete() {
                dismissLoading()
            }
        })
    }

    /**
     * Supplies BaseActivity with the layout that holds tvTitle, tvRight and the rc grid.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_room_bg
    }

    /**
     * 1024 * 2 = 2,048 (KB), passed to Luban.ignoreBy as the size threshold for compression.
     */
    val LIMIT_SIZE = 1024 * 2

}
