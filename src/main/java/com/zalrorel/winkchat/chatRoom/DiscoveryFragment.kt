/*
 * Builds the discovery screen, a two-span list that mixes a country row, a label row, banners and
 * paged room cards, all loaded from the server. getData rebuilds the whole list on pull-down,
 * loadMoreRooms appends room pages when the adapter asks for more, and a CloseRoomEvent from
 * RxBus2 removes the matching card. The inner MyAdapter renders each item type, including nested
 * lists for countries and labels that open filtered room lists. Item clicks open banners, or enter
 * a room after the microphone permission and, on force-login channels, a login check.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.chatRoom.bean.DiscoveryRoomTypeBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManagerUtil
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.BannerUtils
import com.zalrorel.winkchat.utils.CountryUtils
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_discover.*

//聊天室列表类型
const val ITEM_TYPE_COUNTRY = 0
const val ITEM_TYPE_LABEL = 1
const val ITEM_TYPE_BANNER = 2
/**
 * These are the item type values the adapter binds. The code below compares against the literals 0
 * to 3, so these values must stay in step with those literals.
 */
const val ITEM_TYPE_ROOM = 3

class DiscoveryFragment : NewBaseFragment() {
    // Spare codes used to pad the country row. Each getData call takes entries from a fresh copy,
    // so every refresh starts from the full list.
    private val spareCountrys by lazy { arrayListOf("EG", "ID", "SA", "SA", "TR", "PH") }

    /**
     * Starts empty. getData replaces its contents and loadMoreRooms appends rows to it.
     */
    private val myAdapter: MyAdapter by lazy { MyAdapter(arrayListOf()) }
    /**
     * Holds the rows built by the latest getData. It is cleared at the start of each successful
     * refresh and also used to count room rows when paging.
     */
    private val datas = arrayListOf<DiscoveryRoomTypeBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover
    }

    /**
     * 房间被关闭的通知
     */
    private fun removeRoomItem(roomId: Int) {
        // Searches the adapter's current data, so rooms added by paging are found too. Only the
        // first type 3 row with that room id is removed, and an id with no card leaves the list
        // unchanged.
        val index =
                myAdapter.data.indexOfFirst { it.itemType == 3 && it.roomListItem?.roomid == roomId }
        if (index > -1) {
            myAdapter.remove(index)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun getData() {
        // The list is disabled while the request runs. It is re-enabled at the end whether or not
        // data came back, and the top refresh indicator is stopped at the same time.
        rc.recyclerView.isEnabled = false
        main {
            // A null result skips the rebuild and keeps whatever rows were already showing.
            iPost.getDiscoverItems().checkAndGet()?.let { items ->
                datas.clear()
                // Rows are added in a fixed order: one country row, one label row, one row per
                // banner, then one row per room. The span lookup and the decoration pick out rooms
                // by type 3.
                items.ccs?.let {
                    val item = DiscoveryRoomTypeBean()
                    item.type = 0
                    // Pad the country list up to six entries with spare countries
                    val codes = it as ArrayList<String>
                    val spares = ArrayList(spareCountrys)
                    // codes is the same list as it, so each add grows it.size and ends the loop at
                    // six. Example: server codes [X, Y] become [X, Y, EG, ID, SA, SA]. A list that
                    // already has six or more codes is left as is. The six spares are enough even
                    // for an empty list.
                    while (it.size < 6) {
                        codes.add(spares.removeFirst())
                    }
                    item.countryCodes = it
                    datas.add(item)
                }
                items.labelexs?.let {
                    val item = DiscoveryRoomTypeBean()
                    item.type = 1
                    item.labels = it
                    datas.add(item)
                }
                items.banners?.forEach {
                    val item = DiscoveryRoomTypeBean()
                    item.type = 2
                    item.banner = it
                    datas.add(item)
                }
                items.rooms?.forEach {
                    val item = DiscoveryRoomTypeBean()
                    item.type = 3
                    item.roomListItem = it
                    datas.add(item)
                }
                myAdapter?.setNewData(datas)
                // 20 rooms counts as a full page. 20 or more means another page may exist, and
                // fewer ends paging; for example, 15 rooms stops load-more at once.
                if (nullSize(items.rooms) >= 20) {
                    myAdapter.loadMoreComplete()
                } else {
                    myAdapter.loadMoreEnd(true)
                }
            }
            rc.topRefresh = false
            rc.recyclerView.isEnabled = true
        }
    }

    /**
     * Fetches the next page for the given count and appends each room as a type 3 row. The same
     * 20-item rule decides whether paging continues, and the bottom refresh flag is cleared
     * afterwards.
     */
    private fun loadMoreRooms(lastRoomListId: Int) {
        main {
            val items = iPost.getDiscoverRecommendRoom(lastRoomListId).checkAndGet()
            items.forEach {
                val typeBean = DiscoveryRoomTypeBean()
                typeBean.type = 3
                typeBean.roomListItem = it
                myAdapter.addData(typeBean)
            }
            if (nullSize(items) >= 20) {
                myAdapter.loadMoreComplete()
            } else {
                myAdapter.loadMoreEnd(true)
            }
            rc.bottomRefresh = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    override fun initView(rootView: View) {
        super.initView(rootView)

        // The subscription's disposable is handed to add in onSubscribe. Events are delivered on
        // the main thread, where the adapter is changed.
        RxBus2.getInstance()
                .toObservable(CloseRoomEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        try {
                            // A failed cast goes to onError, which reports it through CrashReport
                            // instead of throwing out of onNext.
                            t as CloseRoomEvent
                            removeRoomItem(t.roomId)
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {}
                })

        // Two spans per row. The span lookup below gives each room card one span, so rooms appear
        // two to a row, while every other row fills the full width.
        rc.spanCount = 2
        rc.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {

            }

            // Pulling down re-runs getData. Pulling up does nothing here, because paging is driven
            // by the adapter's load-more listener.
            override fun down() {
                getData()
            }
        })
        // Starts in the refreshing state. getData sets it back to false when its request finishes.
        rc.topRefresh = true
        rc.adapter = myAdapter
        rc.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val d5 = 5.dp().toInt()
            override fun getItemOffsets(outRect: Rect, view: View,
                                        parent: RecyclerView, state: RecyclerView.State) {
                // When the adapter has a header, positions after it are shifted back by one before
                // the type is looked up; for example, child position 4 checks item 3. Position 0
                // is used as is.
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                outRect[0, 0, 0] = 0
                val position = if (myAdapter.headerLayoutCount > 0) {
                    if (childAdapterPosition > 0) {
                        childAdapterPosition - 1
                    } else {
                        childAdapterPosition
                    }
                } else {
                    childAdapterPosition
                }
                // Only room cards get 5 dp on the left and right. All other offsets were reset to
                // zero just above.
                if (myAdapter.getItemViewType(position) == 3) {
                    outRect.right = d5
                    outRect.left = d5
                }
            }
        })

        myAdapter?.setSpanSizeLookup { _, position ->
            return@setSpanSizeLookup if (myAdapter?.data?.get(position)?.itemType == 3) 1 else 2
        }

        myAdapter.setOnLoadMoreListener({
            // The argument is the number of room rows held in datas; for example, 20 rooms from
            // the last refresh sends 20.
            loadMoreRooms(datas.filter { it.itemType == 3 }.size)
        }, rc.recyclerView)
        myAdapter?.setOnItemClickListener { _, _, position ->
            myAdapter?.data?.get(position)?.let { bean ->
                when (bean.itemType) {
                    2 -> {
                        bean.banner?.let {
                            context?.let { it1 -> BannerUtils.jump(it.url, it1) }
                        }
                    }
                    3 -> {
                        // Entering a room needs RECORD_AUDIO first. If the user has chosen not to
                        // be asked again, a reminder dialog is shown using the permission guide
                        // text with the microphone permission name inserted.
                        PermissionsUtil.requestPermission(activity,
                                object : PermissionsUtil.OnRequestPermissionCallBack {
                                    override fun onPermissionOk() {
                                        // Outside force-login channels, or when the user is
                                        // already logged in, the room is entered directly.
                                        // Otherwise, checkLoginWithLoadingDialog runs first in a
                                        // main coroutine, and the event is logged and the room
                                        // entered after it.
                                        if (!AppUtil.isForceLoginChannel() || UserManager.getInstance().isLogin) {
                                            context?.let { it1 -> actionEvent(it1, "btn_enter_voice_room") }
                                            bean.roomListItem?.let {
                                                enterRoom(it.roomid)
                                            }
                                        } else {
                                            main {
                                                val activity = activity
                                                        ?: AppManager.getAppManager().currentActivity()
                                                UserManagerUtil.checkLoginWithLoadingDialog(activity)
                                                context?.let { it1 -> actionEvent(it1, "btn_enter_voice_room") }
                                                bean.roomListItem?.let {
                                                    enterRoom(it.roomid)
                                                }
                                            }
                                        }
                                    }

                                    override fun onPermissionError(permission: String) {}
                                    override fun onPermissionNotAsking(permission: String) {
                                        activity?.let { it1 ->
                                            val permissionStr = it1.getString(R.string.Permission_Micro)
                                            PermissionsUtil.showRemindDialog(
                                                    activity,
                                                    it1.getString(R.string.Permission_OpenPermissionGuide, permissionStr)
                                            )
                                        }
                                    }
                                }, Manifest.permission.RECORD_AUDIO)
                    }
                }
            }
        }
    }

    /**
     * Logs analytics events around the entry. The hosting activity must be a BaseActivity, since
     * RoomUtils.enterRoom is given that type.
     */
    private fun enterRoom(roomid: Int) {
        activity?.run { actionEvent2(this, "voice_room") }
        RoomUtils.enterRoom(activity!! as BaseActivity, roomid)
        context?.let { actionEvent(it, "click_voice_room", "点击对象所在页面".minus("语音房")) }
    }

    inner class MyAdapter(list: List<DiscoveryRoomTypeBean>) :
            BaseMultiItemQuickAdapter<DiscoveryRoomTypeBean, BaseViewHolder>(list) {
        /**
         * Loaded from assets on first use and shared by the room card labels and the label row.
         */
        private val typeface by lazy {
            Typeface.createFromAsset(context?.assets, "custom_4_1.ttf")
        }

        /**
         * Read from resources on first use. Each room card picks a random entry and parses it with
         * Color.parseColor, so a card's background can change whenever it is rebound.
         */
        private val bgColorArray by lazy(LazyThreadSafetyMode.NONE) { context?.resources?.getStringArray(R.array.goods_color_array) }

        override fun convert(helper: BaseViewHolder, bean: DiscoveryRoomTypeBean?) {
            bean ?: return

            when (helper.itemViewType) {
                3 -> {
                    bean.roomListItem?.apply {
                        bgColorArray?.let { bgColors ->
                            helper.setBackgroundColor(R.id.content, Color.parseColor(bgColors.random()))
                        }
                        if (!TextUtils.isEmpty(cover)) {
                            (helper.getView<View>(R.id.iv) as ImageView).loadUrl(cover)
                        }
                        if (!TextUtils.isEmpty(user_avatar)) {
                            helper.getView<View>(R.id.iv_head).loadUrlNew(user_avatar, false, "true")
                        }
                        //设置国旗
                        helper.getView<ImageView>(R.id.countryImg).loadGq(
                                user_cc, false
                        )
                        helper.setText(R.id.tv_name, name)
                        val line = helper.getView<TextView>(R.id.tv_label)
                        line.background = GradientDrawable().apply {
                            setColor(label.color)
                            cornerRadius = 4.dp()
                        }
                        line.text = label.name
                        line.typeface = typeface
                        helper.setText(R.id.tv_num, heats.toString())
                        helper.setText(R.id.tv_detail, name)
                        // The lock icon shows whenever the room has a non-empty password.
                        helper.setVisible(R.id.iv_lock, !TextUtils.isEmpty(password))
                    }

                }
                2 -> {
                    bean.banner?.let {
                        it.photo?.big_url?.let { it1 ->
                            helper.getView<View>(R.id.ivBanner).loadUrlNew(it1, true)
                        }
                    }
                }
                1 -> {
                    // Type 1 renders the labels as a horizontal nested list. A tapped label opens
                    // LoadLiveRoomsByTypeActivity with the label id, and the label name as the
                    // title.
                    bean.labels?.let { labels ->
                        val rv = helper.getView<RecyclerView>(R.id.rvList)
                        rv.layoutManager = LinearLayoutManager(rv.getActivity(),
                                RecyclerView.HORIZONTAL, false)

                        rv.adapter = object : BaseAdapterOneType<RoomListItem.RoomLabel>(labels.toMutableList(), R.layout.item_room_label) {
                            override fun setData(v: ViewFind,
                                                 b: RoomListItem.RoomLabel, position: Int,
                                                 h: BaseLtViewHolder) {
                                val line = v.containerView.findViewById<TextView>(R.id.tvLabel)
                                line.background = GradientDrawable().apply {
                                    setColor(b.color)
                                }
                                line.text = "#${b.name}"
                                line.typeface = typeface
                                line.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                    override fun onPreventClick(v2: View?) {
                                        if (v2 == null) {
                                            uploadNullPointerException()
                                        }
                                        line.apply {
                                            val context = getActivity()
                                            Intent(context, LoadLiveRoomsByTypeActivity::class.java).apply {
                                                putExtra("labelId", b.id)
                                                putExtra("title", b.name)
                                                context?.startActivity(this)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
                0 -> {
                    bean.countryCodes?.let { ccs ->
                        val rv = helper.getView<RecyclerView>(R.id.rvList)
                        rv.layoutManager = GridLayoutManager(rv.getActivity(), 3)
                        // At most six codes are shown, in a three-column grid of two rows. The
                        // "more" click still passes the full ccs list.
                        val showCcs = if (ccs.size > 6) ccs.subList(0, 6) else ccs
                        rv.adapter = object : BaseAdapterOneType<String>(showCcs.toMutableList(), R.layout.item_room_country) {
                            override fun setData(v: ViewFind,
                                                 b: String, position: Int,
                                                 h: BaseLtViewHolder) {
                                setViewClick(h) {
                                    // The sixth cell, position 5, acts as the "more" entry, and
                                    // the first five open rooms for their own country. Example:
                                    // with eight codes, tapping cell 5 sends all eight to
                                    // MoreCountryActivity.
                                    if (h.layoutPosition >= 5) {
                                        rv.apply {
                                            val context = getActivity()
                                            Intent(context, MoreCountryActivity::class.java).apply {
                                                putStringArrayListExtra("countryList",
                                                        ccs.asArrayList())
                                                context?.startActivity(this)
                                            }
                                        }
                                    } else {
                                        rv.apply {
                                            val context = getActivity()
                                            Intent(context, LoadLiveRoomsByTypeActivity::class.java).apply {
                                                putExtra("countryId", b)
                                                putExtra("title",
                                                        CountryUtils.getCountryText(getActivity(),
                                                                b))
                                                context?.startActivity(this)
                                            }
                                        }
                                    }
                                }

                                // Flag and name show only in cells 0 to 4, and the more label only
                                // from cell 5 on, matching the click rule above.
                                v.containerView.findViewById<TextView>(R.id.tvCountryName).apply {
                                    setShow(position < 5)
                                    text = CountryUtils.getCountryText(getActivity(), b)
                                }
                                v.containerView.findViewById<ImageView>(R.id.ivCountryFlag).apply {
                                    setShow(position < 5)

                                    loadGq(b)
                                }
                                v.containerView.findViewById<TextView>(R.id.tvMore).apply {
                                    setShow(position >= 5)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Types 0 and 1 share item_room_list, and both bind a nested RecyclerView found by the id
         * rvList.
         */
        init {
            //This is necessary to bind the type and layoutResId
            addItemType(0, R.layout.item_room_list)
            addItemType(1, R.layout.item_room_list)
            addItemType(2, R.layout.item_room_banner)
            addItemType(3, R.layout.item_chat_room)
        }
    }
}
