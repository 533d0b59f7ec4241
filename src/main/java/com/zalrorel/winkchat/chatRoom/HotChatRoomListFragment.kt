/*
 * Shows a two-column grid of hot voice rooms fetched from the server, mixing section-title rows,
 * an optional banner carousel row and room cards in one adapter. A pull-down on the list calls
 * getData; its result is flattened into rows by dealDatas, and its labels are filtered by dealTags
 * and posted on RxBus2. The first resume starts a top refresh, and the empty view is attached only
 * after the first successful load. Tapping a room card asks for microphone permission before
 * entering the room, and removeRoom drops matching rows and reloads once no room cards remain.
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
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.HotRoomListBean
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean
import com.zalrorel.winkchat.chatRoom.bean.SetCurrentRoomLabelRxBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManagerUtil
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.BannerUtils
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode

class HotChatRoomListFragment : BaseRoomListFragment() {

    /**
     * Guards monResume so the top refresh is started only on the first resume; nothing in this
     * class sets it back to false.
     */
    var flag: Boolean = false

    var isDeleted = false

    override fun getLayoutId(): Int = R.layout.fragment_chat_room_list
    var myAdapter: MyAdapter? = null
    lateinit var rc: LTRecyclerView
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
    }

    /**
     * True between monCreateView and monDestroyView; removeRoom uses it to choose between adapter
     * removal, which updates the views, and editing the backing list directly.
     */
    private var showing = false

    /**
     * Label id passed in the arguments under "id"; dealTags removes the label with this id from
     * the list it posts.
     */
    private var RoomTypeId: Int = -1

    /**
     * Set to false after the first successful load, so the empty view is attached to the adapter
     * only once.
     */
    var isFirstDown = true

    override fun monCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        showing = true
        // Defaults to -1 when there are no arguments or no "id" entry.
        RoomTypeId = arguments?.getInt("id") ?: -1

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
        // Later resumes return early above, so only the first resume requests this refresh.
        rc.setTopRefresh(true)
    }

    override fun initView(rootView: View) {
        rc = findViewById(R.id.rc)
        // Two columns match the span lookup below: room cards take one column, and banner and
        // title rows take both.
        rc.spanCount = 2
        rc.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun down() {
                getData()
            }

            override fun up() {
            }
        })

        myAdapter = MyAdapter(arrayListOf())
        rc.adapter = myAdapter
        myAdapter?.setOnItemClickListener { adapter, view, i ->
            val itemType = myAdapter?.data?.get(i)?.itemType ?: 0
            // Title rows (type 2) are ignored; only other rows go on to the permission check and
            // room entry.
            if (itemType == 2) {
                return@setOnItemClickListener
            }
            PermissionsUtil.requestPermission(activity, object :
                PermissionsUtil.OnRequestPermissionCallBack {
                override fun onPermissionError(permission: String) {}

                // The user has turned off further prompts, so a dialog names the microphone
                // permission and guides them to enable it.
                override fun onPermissionNotAsking(permission: String) {
                    activity?.let {
                        PermissionsUtil.showRemindDialog(
                            activity,
                            it.getString(
                                R.string.Permission_OpenPermissionGuide,
                                it.getString(R.string.Permission_Micro)
                            )
                        )
                    }
                }

                override fun onPermissionOk() {
                    // On a force-login channel without a logged-in user, the login check runs on
                    // the main thread, and in the same block the event is logged and enterRoom is
                    // called right after it.
                    if (AppUtil.isForceLoginChannel() && !UserManager.getInstance().isLogin()) {
                        main {
                            UserManagerUtil.checkLoginWithLoadingDialog(
                                activity
                                    ?: AppManager.getAppManager().currentActivity()
                            )
                            context?.actionEvent("btn_enter_voice_room")
                            enterRoom(adapter.data[i] as ChatRoomBean)
                        }
                    } else {
                        context?.actionEvent("btn_enter_voice_room")
                        enterRoom(adapter.data[i] as ChatRoomBean)
                    }
                }
            }, Manifest.permission.RECORD_AUDIO)
        }
        //添加列表空view
        val str = getString(R.string.Live_CreatRoomTip)
        val tag = getString(R.string.Live_CreatRoom)
        // Range to colour: if the create-room tag is found after index 0, only the tag is
        // coloured, otherwise the whole text is; e.g. with a 20-character text and a 6-character
        // tag at index 14 the range is 14..20, while a tag at index 0 or a missing tag gives
        // 0..20.
        val start = str.indexOf(getString(R.string.Live_CreatRoom)).run {
            if (this > 0) this..(this + tag.length) else (0..str.length)
        }
        val tv_begin = emptyView.findViewById<TextView>(R.id.tv_begin)
        tv_begin.text = str.toColorSpan(start, Color.parseColor("#25D4D0"))
        tv_begin.setOnClickListener(object : com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is reported, and the click is still handled.
                v ?: uploadNullPointerException()
                // judgeLoginAndShowDialog returns a pair whose first value is the login state;
                // create runs only when that state is LOGINED.
                UserManager.getInstance()
                    .judgeLoginAndShowDialog(tv_begin.getActivity()!!)
                    .first.takeIf { it == UserManager.LoginState.LOGINED }?.let {
                        create()
                    }
            }
        })
        myAdapter?.setSpanSizeLookup(object : BaseQuickAdapter.SpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, i: Int): Int {
                // Only room cards (type 0) take a single column; every other row type takes the
                // full width of 2.
                return if (myAdapter?.data?.get(i)?.itemType == 0) {
                    1
                } else 2
            }
        })
    }

    fun create() {
        // Assumes the host activity is a BaseActivity; the cast throws otherwise.
        ChatRoomFragment.createRoom(activity as BaseActivity)
    }

    /**
     * Logs the voice-room events and enters the room by the bean's roomid; it requires an attached
     * activity because of the non-null assertion.
     */
    fun enterRoom(chatRoomBean: ChatRoomBean) {
        activity?.run { actionEvent2("voice_room") }
        RoomUtils.enterRoom(activity!! as BaseActivity, chatRoomBean.roomid)
        context?.actionEvent("click_voice_room", "点击对象所在页面" - "语音房")
    }

    /**
     * Inflated on first access and then reused, so the same view instance is handed to the
     * adapter.
     */
    val emptyView by lazyNONE {
        View.inflate(activity, R.layout.chat_room_empty, null)
    }

    /**
     * The request runs on the IO scheduler and its callbacks on the main thread, so the code below
     * can touch the views.
     */
    fun getData() {
        getIPost().getHotRoomList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : com.zalrorel.winkchat.model.http.NetResult<HotRoomListBean>(this) {
                override fun onSuccess(bean: HotRoomListBean) {
                    dismissLoading()
                    dealDatas(bean)
                    rc.setTopRefresh(false)
                    // Labels are handled after dealDatas, so the empty-list flag posted by
                    // dealTags reflects the rows just set.
                    dealTags(bean.labelexs)
                    //添加空布局
                    if (isFirstDown) {
                        myAdapter?.setEmptyView(emptyView)
                        isFirstDown = false
                    }
                }

                // Clears the loading state and stops the refresh indicator the same way as a
                // success, then returns false after the base handling.
                override fun onError(code: Int, t: Throwable) = run {
                    super.onError(code, t)
                    dismissLoading()
                    rc.setTopRefresh(false)
                    false
                }
            })
    }

    /**
     * Builds the flat row list: for each hot group a title row (type 2) followed by that group's
     * rooms. "More" is shown only when the group's label id is non-zero.
     */
    private fun dealDatas(bean: HotRoomListBean) {
        val datas = arrayListOf<ChatRoomBean>()
        bean.hots?.forEach {
            datas.add(ChatRoomBean().apply {
                itemType = 2
                title = it.label.label.name
                isShowMore = it.label.label.id != 0
                icon = it.label?.label?.icon?.small_url
            })

            it.rooms.forEach { room -> datas.add(room) }
        }
        //add banner 轮播图
        if (datas.size > 0 && !bean.banners.isNullOrEmpty() && (bean.hots?.size ?: 0) >= 0) {
            val bannerBean = ChatRoomBean().apply {
                itemType = 1
                banners = bean.banners
            }
            // banner_pos is checked against the number of groups, not rows; since each group adds
            // at least a title row, any position from 0 to that count is a valid insert index.
            // E.g. 3 groups of 4 rooms give 15 rows, and banner_pos 2 puts the banner at row index
            // 2, right after the first title and the first room.
            if (bean.banner_pos >= 0 && bean.banner_pos <= (bean.hots?.size ?: 0)) {
                datas.add(bean.banner_pos, bannerBean)
            }
        }
        // Replaces all earlier rows with the new list.
        myAdapter?.setNewData(datas)
    }

    /**
     * Removes the label whose id equals RoomTypeId; if several match, the last index found wins.
     * It then posts the labels with a flag that is true when the adapter has no rows.
     */
    private fun dealTags(labelexs: List<RoomListBean.RoomTagBean>?) {
        labelexs ?: return
        var position = -1
        labelexs.forEachIndexed { index, it ->
            if (it.label.id == RoomTypeId) {
                position = index
            }
        }
        if (position >= 0) {
            (labelexs as ArrayList).removeAt(position)
        }
        RxBus2.getInstance()
            .post(RoomListBean.RoomRxBean(labelexs, myAdapter?.data?.size ?: 0 == 0))
    }

    /**
     * Finds the first row with this room id and the last later row with it, so at most two rows
     * are removed.
     */
    override fun removeRoom(roomId: Int) {
        myAdapter?.let {
            val list = it.data ?: return
            var index1 = -1
            var index2 = -1
            list.forEachIndexed { index, chatRoomBean ->
                if (chatRoomBean.roomid == roomId) {
                    if (index1 == -1) {
                        index1 = index
                    } else {
                        index2 = index
                    }
                }
            }
            if (index1 > -1) {
                // When the view is showing, adapter removal updates the grid; otherwise only the
                // backing list is changed.
                if (showing) it.remove(index1) else list.removeAt(index1)
                // The first removal shifts later rows down by one; e.g. matches at 3 and 7 remove
                // index 3, then index 6.
                if (index2 > 0) index2--
            }
            if (index2 > -1) {
                if (showing) it.remove(index2) else list.removeAt(index2)
            }

            // Only room cards count; title and banner rows alone still lead to a reload.
            val count = it.data?.count { it != null && it.itemType == 0 } ?: 0
            if (count == 0) {
                getData()
            }
        }
    }

    /**
     * Maps type 0 to room cards, type 1 to the banner and type 2 to section titles, each with its
     * own layout.
     */
    inner class MyAdapter(list: List<ChatRoomBean>) :
        BaseMultiItemQuickAdapter<ChatRoomBean, BaseViewHolder>(list) {
        init {
            addItemType(0, R.layout.item_chat_room)
            addItemType(1, R.layout.item_banner)
            addItemType(2, R.layout.item_room_title)
        }

        /**
         * 随机数背景色
         */
        private val bgColorArray by lazy(LazyThreadSafetyMode.NONE) {
            context?.resources?.getStringArray(R.array.goods_color_array)
        }

        override fun convert(helper: BaseViewHolder, item: ChatRoomBean?) {
            // A null item leaves the recycled view as it was.
            item ?: return

            when (helper.itemViewType) {
                //房间列表
                0 -> {

                    bgColorArray?.let {
                        helper.setBackgroundColor(
                            R.id.content,
                            Color.parseColor(it.random())
                        )
                    }

                    //房主头像和封面替换
                    val iv = helper.getView<ImageView>(R.id.iv)
                    // Falls back to the owner's photo when the room has no cover URL.
                    if (TextUtils.isEmpty(item.cover?.small_url)) {
                        iv.loadUrl(item.user?.photo?.small_url)
                    } else {
                        iv.loadUrl(item.cover?.small_url)
                    }
                    helper.getView<ImageView>(R.id.iv_head).loadUrl(item.user?.photo?.small_url)
                    helper.getView<ImageView>(R.id.countryImg).loadGq(item.user?.cc, false)
                    helper.setText(R.id.tv_name, item.user?.name)
                    helper.setText(R.id.tv_label, item.label.name)
                    helper.setText(R.id.tv_num, "${item.heats}")
                    helper.setText(R.id.tv_detail, item.name)
                    // The lock icon is shown only for rooms with a non-empty password.
                    helper.setVisible(R.id.iv_lock, !TextUtils.isEmpty(item.password))
                }
                //banner
                1 -> {
                    val iv_banner = helper.getView<LtScrollImageView>(R.id.banner)
                    val banners = item.banners
                    // The carousel gets the big image URL of each banner, and each page loads its
                    // URL center-cropped.
                    iv_banner?.init(banners.map { it.photo.big_url },
                        4000, 1000, R.drawable.banner_fouce, R.drawable.banner_normal
                    ) { iv, url ->
                        if (iv != null) {
                            iv.scaleType = ImageView.ScaleType.CENTER_CROP
                            iv.loadUrl(url)
                        }
                    }
                    iv_banner?.setOnRvItemClickListener { view, position ->
                        activity?.let {
                            // Uses the click position to pick the matching banner's URL, so the
                            // page order must follow the banner list.
                            BannerUtils.jump(banners[position].url, it)
                        }
                    }
                }
                //标题
                2 -> {
                    helper.setText(R.id.tv_title, item.title)
                    // The "more" text and arrow are shown together and both post the section title
                    // on RxBus2 when clicked.
                    helper.setVisible(R.id.tv_more, item.isShowMore)
                    helper.setVisible(R.id.iv_more, item.isShowMore)
                    helper.getView<View>(R.id.tv_more)
                        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                v ?: uploadNullPointerException()
                                RxBus2.getInstance()
                                    .post(SetCurrentRoomLabelRxBean(item.title))
                            }
                        })

                    helper.getView<View>(R.id.iv_more)
                        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                v ?: uploadNullPointerException()
                                RxBus2.getInstance()
                                    .post(SetCurrentRoomLabelRxBean(item.title))
                            }
                        })
                    val iv = helper.getView<ImageView>(R.id.iv)
                    // The section icon is hidden when its URL is empty, so a recycled title row
                    // keeps no stale icon.
                    if (TextUtils.isEmpty(item.icon)) {
                        iv.visibility = View.GONE
                    } else {
                        iv.visibility = View.VISIBLE
                        iv.loadUrl(item.icon)
                    }
                }
            }
        }
    }
}
