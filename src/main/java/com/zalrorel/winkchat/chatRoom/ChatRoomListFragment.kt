/*
 * Shows a two-column, paged grid of voice rooms for the room type id passed in the fragment
 * arguments, and lets the user open a room after the microphone permission is granted. A pull-down
 * sets page back to 0 and load-more increases it; both end in getData, which requests limit rooms
 * starting at page * limit. The first page replaces the adapter data, inserts an optional
 * full-width banner item and sends the other type tags out through RxBus2. Later pages are
 * appended. While one kind of load is running the other is switched off, and onSuccess and onError
 * switch both back on.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.BannerUtils
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManagerUtil
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 语音房 分钟tab列表
 */

class ChatRoomListFragment : BaseRoomListFragment() {

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Without an "id" argument the type stays -1. The value is sent as the type filter in
        // getRoomList and is used by dealTags to drop this list's own tag.
        RoomTypeId = arguments?.getInt("id") ?: -1
    }

    lateinit var rc: LTRecyclerView
    private var offset = 0
    /**
     * Zero-based page index, turned into an offset when the request is built: page 2 with limit 20
     * asks for rooms starting at 40.
     */
    private var page: Int = 0
    /**
     * Page size. A reply with fewer rooms than this means there are no more pages.
     */
    private var limit = 20
    private var RoomTypeId = -1
    var myAdapter: MyAdapter? = null
    /**
     * Makes monResume start the top refresh only on the first resume, not on every return to the
     * fragment.
     */
    var flag = false
    /**
     * True between monCreateView and monDestroyView. removeRoom uses it to choose between a
     * notifying adapter removal and a plain removal from the list.
     */
    private var showing = false
    var isDeleted = false

    override fun monCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        showing = true
        return super.monCreateView(inflater, container, savedInstanceState)
    }

    override fun monDestroyView() {
        showing = false
        super.monDestroyView()
    }

    override fun monResume() {
        super.monResume()
        if (flag) {
            return
        }
        flag = true
        page = 0
        // Load-more is turned off so it cannot change page while the first page is loading.
        // onSuccess or onError turns it back on.
        myAdapter?.setEnableLoadMore(false)
        rc.topRefresh = true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_room_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(rootView: View) {
        val rc = findViewById<LTRecyclerView>(R.id.rc)
        this.rc = rc
        // Two spans per row. The span lookup further down gives banner items both spans.
        rc.setSpanCount(2)
        rc.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun down() {
                // A pull-down always reloads from page 0 and turns off load-more until the reply
                // arrives.
                page = 0
                myAdapter?.setEnableLoadMore(false)
                getData()
            }

            override fun up() {
            }
        })
        myAdapter = MyAdapter(ArrayList())
        rc.setAdapter(myAdapter)
        myAdapter?.setOnLoadMoreListener({
            // Refresh is turned off so a pull-down cannot reset page while this page is loading.
            // Both callbacks turn it back on.
            page++
            rc.refreshLayout.isEnabled = false
            getData()
        }, rc.recyclerView)

        // Entering a room needs RECORD_AUDIO first. The room item is taken by its click position
        // in the adapter data.
        myAdapter?.setOnItemClickListener { adapter, view, i ->
            PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnRequestPermissionCallBack {
                override fun onPermissionOk() {
                    if (AppUtil.isForceLoginChannel()) {
                        val userManager = UserManager.getInstance()
                        // In a forced-login channel a user who is not logged in gets the login
                        // check started on the main thread, and the room is entered in that same
                        // block.
                        if (!userManager.isLogin) {
                            main {
                                UserManagerUtil.checkLoginWithLoadingDialog(activity
                                        ?: AppManager.getAppManager().currentActivity())
                                context?.actionEvent("btn_enter_voice_room")
                                enterRoom(adapter.data[i] as ChatRoomBean)
                            }
                            return
                        }
                        context?.actionEvent("btn_enter_voice_room")
                        enterRoom(adapter.data[i] as ChatRoomBean)
                    } else {
                        //非强制登录
                        context?.actionEvent("btn_enter_voice_room")
                        enterRoom(adapter.data[i] as ChatRoomBean)
                    }
                }

                override fun onPermissionError(permission: String) {

                }

                // The permission was refused for good, so the user is shown a guide dialog that
                // names the microphone permission.
                override fun onPermissionNotAsking(permission: String) {
                    activity?.let { activity ->
                        PermissionsUtil.showRemindDialog(this@ChatRoomListFragment.activity, activity.getString(R.string.Permission_OpenPermissionGuide, activity.getString(R.string.Permission_Micro)))
                    }
                }
            }, Manifest.permission.RECORD_AUDIO)
        }
        emptyView.run {
            findViewById<View>(R.id.tv_begin).click {
                // The empty view's begin button creates a room only when the login state is
                // LOGINED.
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first == UserManager.LoginState.LOGINED) {
                    create()
                }
            }
        }
        myAdapter?.setSpanSizeLookup { gridLayoutManager, i ->
            if (myAdapter?.data?.get(i)?.itemType == 0) {
                1
            } else {
                2
            }
        }
    }

    fun create() {
        ChatRoomFragment.createRoom(activity as BaseActivity)
    }

    internal fun enterRoom(chatRoomBean: ChatRoomBean) {
        activity?.actionEvent2("voice_room")
        // The host activity must be a BaseActivity. The room is opened by its roomid alone.
        RoomUtils.enterRoom(activity!! as BaseActivity, chatRoomBean.roomid)
        context?.actionEvent("click_voice_room","点击对象所在页面" - "语音房")

    }

    var isFirstDown = true
    /**
     * Built lazily. It is attached only after the first successful load, so the empty state cannot
     * show before any data has arrived.
     */
    val emptyView: View by lazyNONE { View.inflate(activity, R.layout.chat_room_empty, null) }
    private fun getData() {
        getIPost().getRoomList(limit, page * limit, RoomTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<RoomListBean>(this@ChatRoomListFragment) {
                    override fun onSuccess(bean: RoomListBean) {
                        dismissLoading()
                        if (page == 0) {
                            myAdapter?.setNewData(bean.rooms.rooms)
                            // A short first page ends paging right away: 12 rooms with limit 20
                            // call loadMoreEnd.
                            if ((bean.rooms?.rooms?.size ?: 0) < limit) {
                                myAdapter?.loadMoreEnd(true)
                            }
                            // Banners come in as one extra ChatRoomBean with itemType 1. It is
                            // inserted at banner_pos only when 0 ≤ banner_pos ≤ room count: with 6
                            // rooms, position 6 appends it and position 7 leaves it out.
                            if (bean.rooms?.banners != null && !bean.rooms?.banners!!.isEmpty()) {
                                val size = bean.rooms?.rooms?.size ?: 0
                                if (size >= 0) {
                                    val bannerBean = ChatRoomBean()
                                    bannerBean.itemType = 1
                                    bannerBean.banners = bean.rooms?.banners
                                    if (bean.rooms.banner_pos >= 0 && bean.rooms.banner_pos <= (bean.rooms?.rooms?.size ?: 0)) {
                                        myAdapter?.addData(bean.rooms.banner_pos, bannerBean)
                                    }
                                }
                            }
                            rc.topRefresh = false
                            // Tags are processed only after a first-page load.
                            dealTags(bean.labelexs)
                        } else {
                            // A full later page calls loadMoreComplete so the next page can load.
                            // A short one ends paging.
                            myAdapter?.run {
                                addData(bean.rooms?.rooms ?: ArrayList())
                                if ((bean.rooms?.rooms?.size ?: 0) < limit) {
                                    loadMoreEnd(true)
                                } else {
                                    loadMoreComplete()
                                }
                            }
                        }
                        // Turns back on what the two listeners turned off, for whichever kind of
                        // load just finished.
                        rc.refreshLayout.isEnabled = true
                        myAdapter?.setEnableLoadMore(true)
                        // Attached once. Later empty replies reuse the same view.
                        if (isFirstDown) {
                            myAdapter?.setEmptyView(emptyView)
                            isFirstDown = false
                        }
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dismissLoading()
                        // A failed load-more steps page back, so the next attempt asks for the
                        // same offset. A failed first page only stops the top refresh indicator.
                        if (page > 0) {
                            page--
                            myAdapter?.loadMoreFail()
                        } else {
                            rc.topRefresh = false
                        }
                        rc.refreshLayout.isEnabled = true
                        myAdapter?.setEnableLoadMore(true)
                        return false
                    }
                })
    }

    /**
     * Finds the tag whose label id matches RoomTypeId, keeping the last match if there are
     * several. It removes that tag from the passed list in place and posts the rest as a
     * RoomRxBean.
     */
    private fun dealTags(labelexs: List<RoomListBean.RoomTagBean>?) {
        if (labelexs == null) {
            return
        }
        var index = -1
        for (j in labelexs.indices) {
            if (labelexs[j].label.id == RoomTypeId) {
                index = j
            }
        }
        if (index >= 0) {
            (labelexs as ArrayList).removeAt(index)
        }
        RxBus2.getInstance()
                .post(RoomListBean.RoomRxBean(labelexs))
    }

    override fun removeRoom(roomId: Int) {
        // Only the first item with a matching roomid is removed.
        var i = myAdapter?.data?.indexOfFirst {
            it.roomid == roomId
        }
        if (i != null) {
            if (i > -1) {
                // While the view exists the adapter removal also notifies the list. Otherwise only
                // the backing data changes, and the list shows it on its next bind.
                if (showing)
                    myAdapter?.remove(i)
                else
                    myAdapter?.data?.removeAt(i)
            }
        }
    }

    /**
     * Binds item type 0 with item_chat_room and type 1 with item_banner. The item type of each
     * ChatRoomBean picks the layout.
     */
    inner class MyAdapter(list: List<ChatRoomBean>) : BaseMultiItemQuickAdapter<ChatRoomBean, BaseViewHolder>(list) {
        private val bgColorArray: Array<String>? by lazy(LazyThreadSafetyMode.NONE) {
            // This is null when the fragment has no context. In that case items keep their layout
            // background.
            context?.resources?.getStringArray(R.array.goods_color_array)
        }

        init {
            addItemType(0, R.layout.item_chat_room)
            addItemType(1, R.layout.item_banner)
        }

        override fun convert(helper: BaseViewHolder, item: ChatRoomBean?) {
            item?.run {
                if (helper.itemViewType == 0) {
                    if (bgColorArray != null) {
                        // A random colour is picked on every bind, so a card can change colour
                        // when it is recycled.
                        helper.setBackgroundColor(R.id.content, Color.parseColor(bgColorArray!!.random()))
                    }
                    helper.getView<ImageView>(R.id.iv).run {
                        // An empty cover small_url falls back to the owner's photo.
                        if (TextUtils.isEmpty(cover?.small_url)) {
                            loadUrl(user?.photo?.small_url)
                        } else {
                            loadUrl(cover?.small_url)
                        }
                    }
                    helper.getView<ImageView>(R.id.iv_head).run {
                        loadUrl(user?.photo?.small_url)
                    }
                    helper.getView<ImageView>(R.id.countryImg).run {
                        loadGq(user?.cc, false)
                    }
                    helper.setText(R.id.tv_name, user?.name)
                    helper.setText(R.id.tv_label, label.name)
                    helper.setText(R.id.tv_num, heats.toString())
                    helper.setText(R.id.tv_detail, name)
                    // The lock icon shows whenever the room has a non-empty password.
                    helper.setVisible(R.id.iv_lock, !TextUtils.isEmpty(this.password))
                } else {
                    val banner = helper.getView<LtScrollImageView>(R.id.banner)
                    // The banner view gets the big_url of each banner, in the order they came.
                    // Each image is loaded center-cropped through loadUrl.
                    val bannerList = ArrayList<String>()
                    for (banner in item.banners) {
                        bannerList.add(banner.photo.big_url)
                    }
                    banner?.init(bannerList, 4000, 1000, R.drawable.banner_fouce, R.drawable.banner_normal, object : OnImageViewLoadUrlListener {
                        override fun onLoad(iv: ImageView?, url: String?) {
                            iv?.scaleType = ImageView.ScaleType.CENTER_CROP
                            iv?.loadUrl(url)
                        }
                    })
                    banner?.setOnRvItemClickListener(object : OnRvItemClickListener {
                        override fun onItemClick(view: View?, i: Int) {
                            context?.run {
                                // Opens the url of the tapped banner, using index i into the same
                                // banners list that built the images.
                                BannerUtils.jump(item.banners[i].url, this)
                                return
                            }

                        }
                    })

                }
            }
        }
    }

}
