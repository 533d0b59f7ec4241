/*
 * Shows a paged list of feeds in an LTRecyclerView, fetched six at a time from IPost.feedList and
 * keyed by a cursor that is the id of the last feed received. down(), login changes and several
 * RxBus events reset the cursor to 0, so getData clears listData and reloads; up() continues from
 * the last id. doFeedList appends each page and joins every feed to its author from the
 * accumulated allUsers list, while other RxBus events patch listData in place for deletes, follow
 * state and likes. When created with isHead, a header with a banner carousel and a horizontal
 * hot-user list is added, and the hot users are refetched every 60 seconds between monResume and
 * monPause, merged so existing entries keep their place.
 */
package com.zalrorel.winkchat.module.nearby

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cuechat.voice.group.R as CueR
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.MatchEvent
import com.zalrorel.winkchat.bus.busBeans.NearbyCommentDeleteEvent
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Banner
import com.zalrorel.winkchat.model.beans.BannerSlice
import com.zalrorel.winkchat.model.beans.HotUserBean
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.BannerUtils
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.HotUserAdapter
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.dynamic.activity.PublishIn
import com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.CircleImageView
import com.zalrorel.winkchat.view.MeetActivity
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener
import com.lt.ltviewsx.lt_listener.OnNoItemListener
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

/**
 * Serves as its own OnUpAndDownListener for the list's pull gestures and as a login listener,
 * registered in monViewCreated and removed in monDestroyView.
 */
class NearListFragment : NewBaseFragment(), OnUpAndDownListener, UserManager.LoginStateListener {
    /**
     * Any login change reloads from the first page. When the list shows the current user's own
     * feeds, a non-empty user_id is replaced with the current account id, or with the empty string
     * when there is none.
     */
    override fun onLoginStateChange(loginState: UserManager.LoginState?) {
        sinceId = 0
        if (isSelf) {
            if (user_id != "") {
                user_id = UserManager.getInstance().userId ?: ""
            }
        }
        getData()
    }


    /**
     * Author whose feeds are requested, read from the user_id argument; onLoginStateChange may
     * overwrite it.
     */
    private var user_id = ""
    /**
     * Read from the type argument and sent to feedList as the list type; 1 and 0 also pick
     * different empty-state content in monViewCreated.
     */
    var sel_type = 0
    var sel_gender = 0
    var sel_city = ""
    var partyType = 0
    /**区分是否为用户自己看自己*/
    private var isSelf = false
    private var isRefreshList = false


    /**
     * Load-more gesture: continues after since_id, the last feed id of the previous page, so
     * getData appends instead of clearing. Example: a page ending in feed 512 makes the next
     * request use sinceId 512.
     */
    override fun up() {
        sinceId = since_id
        LogUtil.e("UP-", sinceId.toString())
        getData()
    }

    /**
     * Pull-to-refresh gesture: cursor 0 makes getData's success path clear listData before the new
     * first page is added.
     */
    override fun down() {
        sinceId = 0
        LogUtil.e("down-", sinceId.toString())
        getData()
    }

    /**
     * Renaming the generated setter stops it from clashing on the JVM with
     * setUseTopRefresh(Boolean) below, which would otherwise compile to the same signature.
     * initView reads the value once, when it enables the refresh layout.
     */
    @set:JvmName("changeUseTopRefresh")
    var isUseTopRefresh =

            true

    /** isUseTopRefresh in the call form setUseTopRefresh(use); set it before the view is created. */
    fun setUseTopRefresh(use: Boolean) {
        isUseTopRefresh = use
    }

    /**
     * Reads the arguments written by create, sets up the empty view for the list type, builds the
     * adapter, starts the first load and subscribes to the RxBus events that keep listData in
     * sync. Each subscription's Disposable is handed to add(d).
     */
    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)
        sel_type = arguments?.getInt("type") ?: 0
        partyType = arguments?.getInt("partyType") ?: 0
        isHead = arguments?.getBoolean("isHead")?:false
        user_id = arguments?.getString("user_id")?:""
        // True when the user_id argument is the logged-in account; onLoginStateChange depends on
        // it.
        isSelf= UserManager.getInstance().isMe(user_id)
        when (sel_type) {
            // Type 1: the empty view shows the no-feed image and a publish prompt. Tapping the
            // prompt asks for login and then opens the publish-style chooser.
            1 -> {
                this.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.let {
                    it.noItemView?.let { v ->
                        val iv = v.findViewById<ImageView>(CueR.id.iv)
                        iv?.setImageResource(R.mipmap.img_no_feed)

                    }
                }
                this.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.let {
                    it.noItemView?.let { v ->
                        v.findViewById<TextView>(CueR.id.tv)?.let { tv ->
                            if (LanguageManager.isChinese()) {
                                // In Chinese only the characters in range 9..12 of the prompt are
                                // coloured; in other languages the whole text takes the colour.
                                tv.text = getString(R.string.App_NoDynamicGoAndPublishTip).toColorSpan(9..12, "#25D4D0".toColor())
                            } else {
                                tv.setTextColor("#25D4D0".toColor())
                                tv.text = getString(R.string.App_NoDynamicGoAndPublishTip)
                            }
                            tv.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                override fun onPreventClick(v2: View?) {
                                    if (v2 == null) {
                                        uploadNullPointerException()
                                    }
                                    // The first value of the returned pair is the login state, and
                                    // only LOGINED continues; publishIn is set to home before the
                                    // chooser starts.
                                    if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first == UserManager.LoginState.LOGINED) {
                                        WriteDynamicActivity.publishIn = PublishIn.home
                                        startActivity(SelectPublishStyleActivity.Builder(activity!!).build())
                                    }
                                }
                            })
                        }
                    }
                }

            }
            // Type 0: same image, but a plain no-feed message with no click action.
            0 -> {
                this.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.let {
                    it.noItemView?.let { v ->
                        val iv = v.findViewById<ImageView>(CueR.id.iv)
                        iv?.setImageResource(R.mipmap.img_no_feed)

                    }
                }
                this.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.let {
                    it.noItemView?.let { v ->
                        v.findViewById<TextView>(CueR.id.tv)?.let { tv ->
                            tv.text = getString(R.string.Info_noDynamic)
                        }
                    }
                }
            }
        }
        // Assigning the same params object back makes the view lay out again with the changed
        // gravity; changing the params alone requests no layout.
        if (sel_type == 1) {
            (requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).noItemView!!.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
            requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).noItemView!!.layoutParams = requireView().findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).noItemView!!.layoutParams
        }
        // initView must run before initRecommend, because the header is added to the adapter that
        // initView creates.
        initView()
        sinceId = 0
        getData()
        if (isHead) {
            initRecommend()
        }
        isRefreshList = false
        // Any NearbyRefreshListEvent reloads from the first page unless the fragment is already
        // destroyed.
        RxBus2.getInstance().toObservable(NearbyRefreshListEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        this@NearListFragment.add(d)
                    }

                    override fun onNext(o: Any) {
                        try {
                            o as NearbyRefreshListEvent
                            if (!isDestroy) {
                                sinceId = 0
                                getData()
                            }
                        } catch (e: Throwable) {
                            // onError is called by hand here, so the failure goes to CrashReport
                            // without ending the subscription, and later events still arrive.
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }
                })
        // A deleted comment reloads the whole list from the first page; unlike the refresh event,
        // there is no isDestroy check.
        RxBus2.getInstance().toObservable(NearbyCommentDeleteEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        this@NearListFragment.add(d)
                    }

                    override fun onNext(o: Any) {
                        try {
                            o as NearbyCommentDeleteEvent
                            sinceId = 0
                            getData()
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }
                })
        //动态删除，动态列表删除
        //follow 监听
        RxBus2.getInstance().toObservable(FeedStateBusBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        this@NearListFragment.add(d)
                    }

                    // A delete event removes the row at data.position only when that index lies
                    // inside listData. Any other event rewrites the follow state of every feed by
                    // data.uid.
                    override fun onNext(o: Any) {
                        try {
                            val data = o as FeedStateBusBean
                            if (data.isDelete) {
                                if (data.position >= 0 && data.position < listData.size) {
                                    listData.removeAt(data.position)
                                    adapter?.notifyDataSetChanged()
                                }
                            } else {
                                // flushList changes only the models; rows show the new follow
                                // state when they are next bound, for example by the
                                // notifyDataSetChanged call in monResume.
                                flushList(data.follow, data.uid)
                            }
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }
                })
        // isDark starts false here; when something sets it to true, the next monResume clears it
        // and rebinds every row.
        this.isDark =
                false
        // Paired with unregisterListener in monDestroyView.
        UserManager.getInstance().registerListener(this)
        //点赞同步
        RxBus2.getInstance().toObservable(RxZanBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        this@NearListFragment.add(d)
                    }

                    override fun onNext(o: Any) {
                        try {
                            val zanBean = o as RxZanBean
                            // Events tagged with this fragment's TAG, the same tag passed to the
                            // adapter, are skipped. Other events set liked on the matching feed
                            // and move its count by one, so a like on a feed with 3 likes makes it
                            // 4, and only that row is rebound.
                            if (zanBean.PositionTag != TAG && listData.size > 0) {
                                val index = listData.indexOfFirst { it.id == zanBean.feedId }
                                if (index >= 0) {
                                    val feed = listData[index]
                                    feed.liked = zanBean.isLike
                                    if (zanBean.isLike) {
                                        feed.likes++
                                    } else {
                                        feed.likes--
                                    }
                                    adapter?.notifyItemChanged(index)
                                }
                            }
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Sets follow_state on the author object of every feed posted by userId; a userId that matches
     * no feed changes nothing.
     */
    internal fun flushList(follow: Int, userId: String?) {
        for (data in listData) {
            if (data.user_id == userId) {
                data.user.follow_state = follow
            }
        }
    }

    /**
     * Page size sent to feedList, and the threshold getData uses to decide whether load-more stays
     * on.
     */
    private val pageCount = 6
    /**
     * 0 marks a first-page request; getData clears listData only in that case.
     */
    var sinceId = 0L//上拉加载时，记录最后一个数据的ID
    /**
     * Reset to 0 by doFeedList and set from each non-empty page; up() copies it into sinceId.
     */
    private var since_id = 0L//记录当前列表最后一条动态的ID
    /**
     * Authors from every page received, deduplicated by id with the newest copy kept; refreshes do
     * not clear it.
     */
    private val allUsers = ArrayList<User>()
    var adapter: NearbyListAdaper<Any>? = null
    /**
     * Feeds in display order; on a response to a first-page request, getData clears it before
     * adding the page.
     */
    internal val listData = ArrayList<Feed>()
    companion object {
        // Stores every setting in the fragment's arguments, so the values survive re-creation;
        // monViewCreated and initView read them back under the same keys.
        @JvmStatic
        @JvmOverloads
        fun create(type: Int = 0, partyType: Int = 0, isHead: Boolean = false, user_id: String = "", isHome: Boolean = false, bottomRefreshMargin: Int = 0, isShowDistance: Boolean = true)
                = NearListFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
                putInt("partyType", partyType)
                putBoolean("isHead", isHead)
                putString("user_id", user_id)
                putBoolean("isHome", isHome)
                putInt("bottomRefreshMargin", bottomRefreshMargin)
                putBoolean("isShowDistance", isShowDistance)

            }
        }
    }

    /**
     * Creates the adapter with listData, this fragment's TAG and the isHome and isShowDistance
     * arguments. It attaches the adapter and this listener to nearbyRecyclerView, found through
     * the activity, and sets up the refresh controls. Nothing happens when no activity is
     * attached.
     */
    private fun initView() {
        activity?.let {
            val noItemView = View.inflate(context, R.layout.nearby_no_item, null)
            val showDistance = arguments?.getBoolean("isShowDistance", true) ?: true
            adapter = NearbyListAdaper<Any>(it, listData, object : OnBindingItemClickListenerNew {
                // Row clicks: the more button opens the options dialog, the end layout reloads
                // from the first page, and share opens ShareRoomDialog with the feed's id, author
                // name and text.
                override fun onClicked(view: View, `object`: Any, posi: Int) {
                    when (view.id) {
                        CueR.id.nearby_item_more -> {
                            showMore(`object` as Feed, posi)
                        }
                        CueR.id.nearby_end_layout -> {
                            sinceId = 0
                            getData()
                        }
                        CueR.id.nearby_share -> {
                            val data = `object` as Feed
                            ShareRoomDialog.showMessageDialog(
                                    context!!,
                                    data.id,
                                    data.user.name,
                                    data.text
                            )
                        }
                    }
                }
            }, TAG, arguments?.getBoolean("isHome") ?: false, noItemView, false, showDistance)
            // A non-zero bottomRefreshMargin becomes the bottom margin of ll2 inside the empty
            // view; the cast expects ll2's params to be FrameLayout params.
            if ((arguments?.getInt("bottomRefreshMargin", 0) ?: 0) != 0) {
                noItemView.findViewById<View>(R.id.ll2).layoutParams.let { params ->
                    params as FrameLayout.LayoutParams
                    params.bottomMargin = arguments?.getInt("bottomRefreshMargin", 0) ?: 0
                }
            }

            adapter?.let { mAdapter ->
                it.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).setAdapter(mAdapter)
            }
            it.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).setOnUpAndDownListener(this)
            // Load-more stays off until getData receives a full page.
            it.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).setBottomRefresh(false)
            // isUseTopRefresh is read only here, so a change made after this point does not reach
            // the refresh layout.
            it.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView).getRefreshLayout().setEnabled(isUseTopRefresh)
            // In both the empty and the non-empty state the recycler view is made visible; only
            // the bottom refresh view is hidden when there are no items.
            adapter?.addOnNoItemListener(object : OnNoItemListener {
                override fun noItem() {
                    if (it.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.recyclerView?.isShown != true) {
                        it.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.recyclerView?.visibility = View.VISIBLE
                    }
                    adapter?.bottomRefreshView?.setShow(false)
                }

                override fun haveItem() {
                    it.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.recyclerView?.visibility = View.VISIBLE
                    adapter?.bottomRefreshView?.setShow(true)

                }
            })
            adapter?.setHeadsIsItem(false)
            adapter?.setTailsIsItem(false)
        }
    }

    var isDark = false

    /**
     * Rebinds all rows on every resume. For a headed list it also restarts the hot-user timer and
     * refetches banners; monPause stops the timer again.
     */
    override fun monResume() {
        super.monResume()
        view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.notifyDataSetChanged()
        if (isHead) {
            startFlushHotUser()
            getBannerInfo()
        }
        if (isDark) {
            isDark = false
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * last_modified from the previous banner response, sent with the next request; 0 before the
     * first response.
     */
    private var last_modified = 0

    /**
     * Fetches banners and shows those that have a photo in the header carousel. curHeadView exists
     * only after initRecommend, so without it the view calls do nothing.
     */
    private fun getBannerInfo() {
        if (!isAlive()) {
            return
        }
        IPost.banners(last_modified)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<BannerSlice>(activity as BaseActivity) {
                    override fun onSuccess(t: BannerSlice) {
                        last_modified = t.last_modified
                        if ((t.banners?.size ?: 0) > 0) {
                            val mBannerLi = ArrayList<String>()
                            val mbeans = ArrayList<Banner>()
                            // Urls and banners are collected side by side so a carousel position
                            // points at the same banner. Banners A (no photo), B and C give urls
                            // [B, C], and tapping position 1 opens C's url.
                            for (banner in t.banners) {
                                if (banner.photo != null) {
                                    mBannerLi.add(banner.photo.big_url)
                                    mbeans.add(banner)
                                }
                            }
                            curHeadView?.findViewById<LtScrollImageView>(R.id.nearby_head_banner)?.init(mBannerLi, 4000, 1000, R.drawable.banner_fouce, R.drawable.banner_normal, OnImageViewLoadUrlListener { iv, url ->
                                iv?.scaleType = ImageView.ScaleType.FIT_CENTER
                                iv?.loadUrl(url)
                            })
                            curHeadView?.findViewById<LtScrollImageView>(R.id.nearby_head_banner)?.setOnRvItemClickListener(object : OnRvItemClickListener {
                                override fun onItemClick(itemView: View?, position: Int) {
                                    context?.let { context ->
                                        BannerUtils.jump(mbeans[position].url, context)
                                    }
                                }

                            })
                            // Made visible whenever the response has at least one banner, even if
                            // none of them had a photo.
                            curHeadView?.findViewById<LtScrollImageView>(R.id.nearby_head_banner)?.visibility = View.VISIBLE
                        }
                        isGetBannerData = true
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        LogUtil.e("PostRequest-partSetting-", t.message)
                        isGetBannerData = true
                        return false
                    }
                })
    }

    private var isGetBannerData = false


    override fun getLayoutId(): Int {
        return R.layout.nearby_show_list
    }


    /**
     * Requests one page after sinceId with the current filters and pageCount; skipped when isAlive
     * is false. Callers set sinceId first: 0 for a fresh list, since_id for the next page.
     */
    fun getData() {
        if (!isAlive()) {
            return
        }
        IPost.feedList(user_id, sel_type, sel_gender, sel_city, partyType, sinceId, pageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<FeedSlice>(activity as BaseActivity) {
                    override fun onSuccess(t: FeedSlice) {
                        this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.setTopRefresh(false)
                        // Clearing happens in the callback, not before the request, so the old
                        // rows stay visible until the new first page arrives.
                        if (sinceId == 0L) {
                            listData.clear()
                        }
                        adapter?.notifyDataSetChanged()
                        doFeedList(t)
                        // A short page ends paging: 4 feeds, fewer than 6, turn load-more off, and
                        // exactly 6 turn it on. If the next page is then empty, since_id resets to
                        // 0 and load-more turns off.
                        if ((t.feeds?.size ?: 0) < pageCount) {
                            //小于6条关闭底部刷新
                            this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.setBottomRefresh(false)
                        } else {
                            this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.setBottomRefresh(true)
                        }
                    }

                    // The base handler runs first, then the top spinner stops; listData is left
                    // unchanged.
                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        this@NearListFragment.view?.findViewById<LTRecyclerView>(R.id.nearbyRecyclerView)?.setTopRefresh(false)
                        return false
                    }
                })
    }

    /**
     * Merges the page's users into allUsers, then appends each feed with its author looked up
     * there, so an author received on an earlier page is still found. since_id ends as the last
     * feed's id, or 0 for an empty page.
     */
    fun doFeedList(feedSlice: FeedSlice) {
        since_id = 0
        feedSlice.users?.let { users ->
            if (users.size > 0) {
                users.forEach { item ->
                    val oldIndex = allUsers.indexOfFirst { it.id == item.id }
                    if (oldIndex >= 0) {
                        allUsers[oldIndex] = item
                    } else {
                        allUsers.add(item)
                    }
                }
            }
        }
        feedSlice.feeds?.let { feeds ->
            if (feeds.size > 0) {
                since_id = feeds[feeds.size - 1].id
                feeds.forEach { item ->
                    item.user = getUserInfo(item.user_id)

                    listData.add(item)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Linear search by id; returns the first match, or null when that author was never received.
     */
    private fun getUserInfo(uid: String): User? {
        allUsers.forEach { user ->
            if (user.id == uid) {
                return user
            }
        }
        return null
    }


    /**
     * Needs a logged-in user; otherwise it returns once the login dialog is shown. Delete and
     * unlike both remove the row at the dialog's position when it lies inside listData, and report
     * opens the report screen for this feed.
     */
    private fun showMore(feed: Feed, posi: Int) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) return
        dialog = MoreDialog(activity as BaseActivity, feed, posi, MoreDialog.State.other, object : MoreDialog.MoreListener {
            override fun onDelete(position: Int?) {
                if ((position ?: 0) >= 0 && position!! < listData.size) {
                    listData.removeAt(position)
                    adapter?.notifyDataSetChanged()
                }
            }

            override fun onUnLike(position: Int?) {
                if ((position ?: 0) >= 0 && position!! < listData.size) {
                    listData.removeAt(position)
                    adapter?.notifyDataSetChanged()
                }
            }


            override
            fun onReportClick() {
                showReportDialog(
                        feed.user_id, feed.id
                )
            }

        })


    }

    /**
     * Holds the last options dialog built by showMore.
     */
    private var dialog: MoreDialog? = null

    /**
     * 打开动态举报页面
     */
    fun showReportDialog(curUserId: String, mid: Long?) {
        // The intent carries the author's account, scene feed and the feed id as scene id.
        val intent = mid?.let {
            ReportActivity.Builder().setAccount(curUserId).setScene("feed").setSceneId(it).build(context)
        }
        startActivity(intent)
    }

    /**
     * Removes the login listener registered in monViewCreated before the base cleanup runs.
     */
    override fun monDestroyView() {
        UserManager.getInstance().unregisterListener(this)

        super.monDestroyView()
    }

    /**
     * Current 60-second polling subscription; it is not passed to add, so monPause is what stops
     * it.
     */
    var hotUserDisposable: Disposable? = null
    private fun startFlushHotUser() {
        // Disposing any earlier timer first means repeated resumes keep a single poll.
        // Observable.interval first emits after 60 seconds; the first fetch comes from
        // initRecommend.
        hotUserDisposable?.dispose()
        hotUserDisposable = Observable.interval(60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        getRecommendUsers()
                    }
                })
    }

    private fun stopFlushHotUser() {
        hotUserDisposable?.dispose()
    }

    override fun monPause() {
        super.monPause()
        stopFlushHotUser()
    }

    private var curHeadView: View? = null
    var isHead = false
    /**
     * Builds the header: a horizontal hot-user list spaced by dp12 and two fixed cards. It then
     * adds the header to the adapter and loads the first hot users. Called once, from
     * monViewCreated, after initView.
     */
    private fun initRecommend() {
        curHeadView = View.inflate(context, R.layout.nearby_recy_head, null)
        curHeadView?.findViewById<RecyclerView>(R.id.rc_recommend)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        hotUserAdapter = HotUserAdapter(ArrayList<HotUserBean>())
        curHeadView?.findViewById<RecyclerView>(R.id.rc_recommend)?.addItemDecoration(
                ItemDividerLinearLayout(
                        0,
                        resources.getDimension(R.dimen.dp12).toInt()
                )
        )
        // Opens the tapped user's profile under account_key; entries with no user id are ignored.
        hotUserAdapter?.setOnItemClickListener(){_,_ , position->
            val userId = hotUserAdapter?.data?.get(position)?.user?.id
            if (TextUtils.isEmpty(userId)) {
                return@setOnItemClickListener
            }
            //跳转用户详情
            val intent = Intent(this.context, UserInfoActivity::class.java).apply {
                this.putExtra("account_key", userId)
            }
            context?.startActivity(intent)
        }
        curHeadView?.findViewById<RecyclerView>(R.id.rc_recommend)?.adapter = hotUserAdapter
        // On this channel the rl card is hidden.
        if (UpdateUtil.getChannel() == "xiaomi") {
            curHeadView?.findViewById<RelativeLayout>(CueR.id.rl)?.visibility = View.GONE
        }
        curHeadView?.findViewById<LinearLayout>(R.id.vip)?.visibility = View.INVISIBLE
        curHeadView?.findViewById<CircleImageView>(CueR.id.iv)?.setImageResource(R.mipmap.hot_user_1_bg)
        curHeadView?.findViewById<TextView>(R.id.tv_tag)?.text = getString(R.string.Dynamic_RecommendVideoDes)
        curHeadView?.findViewById<TextView>(R.id.tv_tag)?.setBackgroundResource(R.drawable.tag_bg)
        curHeadView?.findViewById<TextView>(CueR.id.tv_name)?.text = getString(R.string.Dynamic_SendVideo)
        curHeadView?.findViewById<TextView>(CueR.id.tv_name)?.setTextColor(Color.parseColor("#FF7086"))
        // The rl card posts a MatchEvent on RxBus2 instead of opening a screen here.
        curHeadView?.findViewById<RelativeLayout>(CueR.id.rl)?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                RxBus2.getInstance().post(MatchEvent())
            }
        })

        //聊天室
        curHeadView?.let { it ->
            it.findViewById<View>(R.id.chat_room)?.findViewById<LinearLayout>(R.id.vip)?.visibility = View.INVISIBLE
            // The chat_room card reuses the same child ids, looked up inside chat_room, and opens
            // MeetActivity.
            it.findViewById<View>(R.id.chat_room)?.findViewById<CircleImageView>(CueR.id.iv)?.setImageResource(R.mipmap.img_cainixihuan)
            it.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(R.id.tv_tag)?.text = getString(R.string.Dynamic_GuessLove)
            it.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(R.id.tv_tag)?.setBackgroundResource(R.drawable.tag_bg_bule)
            it.findViewById<View>(R.id.chat_room)?.findViewById<View>(R.id.view)?.setBackgroundResource(R.drawable.hot_user_blue)
            it.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(CueR.id.tv_name)?.text = getString(R.string.Dynamic_GuessLove)
            it.findViewById<View>(R.id.chat_room)?.findViewById<TextView>(CueR.id.tv_name)?.setTextColor(Color.parseColor("#F7B500"))
            it.findViewById<View>(R.id.chat_room)?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    activity!!.startActivity(Intent(activity!!, MeetActivity::class.java))
                }
            })
        }

        // addHeadView needs the adapter built by initView.
        if (curHeadView != null) {
            adapter?.addHeadView(curHeadView!!)
        }
        getRecommendUsers()
    }

    var hotUserAdapter: HotUserAdapter? = null
    private fun getRecommendUsers() {
        // Loads recommended users for LanguageManager.code. NearRecommendObserver ignores the
        // subscription, so a pending request is not cancelled along with the fragment. An empty
        // adapter takes the list as it is; otherwise flushHotUserList merges it.
        IPost.getNearRecommend(LanguageManager.code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : NetResult<List<HotUserBean>>(NearRecommendObserver) {
                            override fun onSuccess(t: List<HotUserBean>) {
                                if (hotUserAdapter != null && hotUserAdapter!!.data != null && hotUserAdapter!!.data.size == 0) {
                                    hotUserAdapter!!.setNewData(t)
                                } else {
                                    // A result that is not an ArrayList becomes an empty list,
                                    // which makes every current user count as removed.
                                    flushHotUserList((t as? ArrayList<HotUserBean>) ?: ArrayList())
                                }
                            }
                        }
                )
    }

    //刷新热门用户列表
    private fun flushHotUserList(newDatas: ArrayList<HotUserBean>) {
        // Diffs by user id. Old users missing from the new list are flagged and removed, new users
        // not yet shown are appended, and users present in both keep their old entry and position.
        val oldDeletePos = ArrayList<Int>()
        //找到旧数据中需要删除的pos
        val matchPosList = ArrayList<Int>()
        val oldData = hotUserAdapter?.data ?: ArrayList()
        for (i in 0 until oldData.size) {
            var match = false
            var matchPos = -1
            for (j in 0 until newDatas.size) {
                if (oldData[i].user.id == newDatas[j].user.id) {
                    match = true
                    matchPos = j
                    break
                }
            }
            if (match.not()) {
                oldDeletePos.add(i)
            } else {
                matchPosList.add(matchPos)
            }
        }
        //把新数据sort后删除匹配的数据
        var offset = 0
        // Indices are removed in ascending order, each shifted down by the number already removed.
        // New list [a,b,c,d] with matches [3,1] sorts to [1,3], removes b at 1, then d at 3-1=2,
        // leaving [a,c] to append.
        matchPosList.sort()
        matchPosList.forEach {
            newDatas.removeAt(it - offset)
            offset++
        }
        hotUserAdapter?.addData(newDatas)
        hotUserAdapter?.notifyDataSetChanged()
        //把需要删除的放到最后
        thread {
            // Runs off the main thread so the 200 ms pauses do not block the UI. The first pass
            // flags each vanished user isNeedDelete and rebinds that row, one every 200 ms.
            offset = 0
            oldDeletePos.forEach {
                if (hotUserAdapter != null && hotUserAdapter?.data != null && hotUserAdapter?.data?.get(it) != null) {
                    hotUserAdapter?.data?.get(it)?.isNeedDelete = true
                }
                activity?.runOnUiThread {

                    hotUserAdapter?.notifyItemChanged(it)
                }
                offset++

                SystemClock.sleep(200)

            }
            // The second pass removes them. oldDeletePos is ascending because it was filled in
            // index order, so each index is shifted down by earlier removals: [1,4] removes 1,
            // then 3.
            offset = 0
            oldDeletePos.forEach {
                val delPos = it - offset
                activity?.runOnUiThread {
                    if (hotUserAdapter != null && hotUserAdapter?.data != null) {
                        hotUserAdapter?.data?.removeAt(delPos)
                    }

                    hotUserAdapter?.notifyDataSetChanged()
                }
                offset++
            }
            offset = 0
            // The third pass reports the same shifted positions as removed.
            oldDeletePos.forEach {
                val delPos = it - offset
                activity?.runOnUiThread {

                    hotUserAdapter?.notifyItemRemoved(delPos)
                }
                offset++
            }
        }
    }
}
