/*
 * Shows a two-column staggered feed of recommended posts and voice rooms, paged from getRecommend
 * with a since-id cursor and seeded from a cached first page. Pull-down sets getFistLimitData so
 * getData asks from cursor 0 and replaces the list, while load-more appends from nextSinceId. Only
 * a completed refresh writes the list, cursor and time back to CacheManager. Bus events trigger a
 * refresh, sync like counts and remove unlinked items. Like taps update the item at once and undo
 * that change when the request fails.
 */
package com.zalrorel.winkchat.view.fragment

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.model.beans.Banner
import com.zalrorel.winkchat.model.beans.HomeRecommend
import com.zalrorel.winkchat.model.beans.RecommendFeed
import com.zalrorel.winkchat.model.beans.RecommendItem
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.module.nearby.item.ActivePhotosActivity
import com.zalrorel.winkchat.module.nearby.item.NearbyListViewHolder
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StaggeredDividerItemDecoration
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.RecommendAdapter
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 首页推荐fragment
 */
open class RecommendFragment : NewBaseFragment() {

    protected lateinit var listView: LTRecyclerView
    /**
     * Lazy with no locking, so it must only be touched from the main thread; the first access
     * needs the fragment attached, because context!! throws otherwise.
     */
    val adapter: RecommendAdapter by lazy(LazyThreadSafetyMode.NONE) { RecommendAdapter(context!!) }
    /**
     * Serves both as the page size sent to the server and as the threshold for deciding whether
     * more pages exist and whether the cache is large enough.
     */
    private val pageSize = 20
    /**
     * Paging cursor: restored from the cache in initList, replaced by each response's
     * next_since_id, and ignored (0 is sent) while a refresh is running.
     */
    var nextSinceId = 0L
    /**
     * True only from a pull-down until that request completes; it selects cursor 0, replacing
     * rather than appending, and saving to the cache.
     */
    var getFistLimitData = false
    var banner: List<Banner>? = null
    /**
     * Keys under which the first page, its save time and its cursor are stored in CacheManager.
     */
    private val dataCache = "home_recommend_cache"
    private val dataCacheTime = "home_recommend_cache_time"
    private val dataNextId = "home_recommend_cache_next_id"

    override fun getLayoutId(): Int = R.layout.fragment_home_recommend

    override fun initView(root: View) {
        super.initView(root)
        // The list must be wired up before the bus subscriptions, since their handlers read the
        // adapter.
        initList(root)

        // 收到用户刷新事件后刷新列表
        RxBus2.getInstance().toObservable(ThisUserRefreshBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                // Handing the Disposable to add() lets the base fragment hold the subscription;
                // the same is done for all three bus observers.
                add(d)
            }

            override fun onNext(t: Any) {
                try {
                    val event = t as ThisUserRefreshBean
                    if (activity != null && !activity!!.isFinishing) {
                        // Looks the list up by id instead of using listView, and only while the
                        // host activity is alive; this is the same call initList makes when the
                        // cache is stale.
                        view?.findViewById<LTRecyclerView>(R.id.recycler_view)?.setTopRefresh(true)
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

        //主页点赞动态Rxbus任务
        RxBus2.getInstance().toObservable(RxZanBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onNext(t: Any) {
                try {
                    val bean = t as RxZanBean
                    // Events carrying this fragment's own TAG are skipped, so a like made here is
                    // not counted twice.
                    if (bean.PositionTag == TAG) return
                    val data = adapter?.data
                    // Items are matched by feed id, not by position; if no item matches, idx is -1
                    // and nothing changes. Example: isLike true on a feed with 7 likes sets liked
                    // and makes it 8.
                    var idx = data?.indexOfFirst { it.feed?.feed?.id == bean.feedId } ?: -1
                    if (idx > -1) {
                        val item = adapter.getItem(idx)
                        if (item != null) {
                            val feed = item.feed
                            if (feed != null) {
                                val recommendFeed = feed.feed
                                if (recommendFeed != null) {
                                    recommendFeed.liked = bean.isLike
                                    if (bean.isLike) {
                                        recommendFeed.likes += 1
                                    } else {
                                        recommendFeed.likes -= 1
                                    }
                                }
                            }
                        }
                        (adapter)?.notifyItemChanged(idx)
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

        //动态状态更新监听
        RxBus2.getInstance().toObservable(FeedStateBusBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onNext(t: Any) {
                try {
                    val bean = t as FeedStateBusBean
                    // Returns early when the adapter has no item at the event's position.
                    val item = adapter.getItem(bean.position) ?: return

                    // The id check guards against a position that no longer points at the same
                    // feed; only UNLINK acts, and other actions are ignored.
                    if (item.feed.feed.id == bean.feedId) {
                        when (bean.action) {
                            FeedStateBusBean.Action.UNLINK -> {
                                adapter?.remove(bean.position)
                            }
                            else -> {
                            }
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
        // This show_home event is sent once per view creation and again on each pull-down refresh.
        context?.actionEvent("show_home", "页面名称" - "首页" )
    }

    private fun initList(root: View) {
        // The layout's root view itself must be the LTRecyclerView; any other root makes this cast
        // throw.
        listView = root as LTRecyclerView
        // Cached page, save time and cursor are read up front; the time defaults to 0 when nothing
        // was stored, so the age check below then always passes.
        var cache: List<RecommendItem>? = CacheManager.getArray(dataCache, RecommendItem::class.java)
        var cacheTime: Long = CacheManager.getLong(dataCacheTime, 0L)
        nextSinceId = CacheManager.getLong(dataNextId, 0L)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Pull-to-refresh is switched off while a page is loading and switched back on in
            // getData's onComplete, so a refresh and a load-more never overlap.
            listView.refreshLayout.isEnabled = false
            getData()
        }, listView.recyclerView)
        adapter.setOnItemClickListener { _, view, position ->
            var data: RecommendItem? = adapter.getItem(position)
            data?.let {
                // Type 1 opens the post viewer and type 3 enters the voice room; getData keeps
                // only these two types, so no other type reaches this branch.
                when (it.type) {
                    1 -> {
                        jumpToFeed(it.feed, view)
                    }
                    3 -> {
                        RoomUtils.enterRoom(activity as BaseActivity, it.room.room.roomid)

                        context?.actionEvent("click_voice_room","点击对象所在页面" - "首页- 推荐Tab")
                    }
                }
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val data = adapter.getItem(position)
            data?.let {
                val item = it.feed
                when (view.id) {
                    R.id.bottom_click -> {
                        when (item.feed.type) {
                            1 -> {
                                // The static position is set before the detail screen starts,
                                // along with the "posi" extra.
                                NearbyListViewHolder.listPosition = position
                                val context: Context = activity!!
                                context.startActivity(Intent(context, DynamicDetailActivity::class.java).apply {
                                    putExtra("data", item.feed)
                                    putExtra("posi", position)
                                })
                            }
                        }
                    }
                    else -> {
                        // Only a logged-in user goes on; in any other state the dialog is left to
                        // UserManager and the tap is dropped.
                        when (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first) {
                            UserManager.LoginState.LOGINED -> {
                            }
                            else -> {
                                return@setOnItemChildClickListener
                            }
                        }
                        // The old like state is captured before the optimistic flip, because it
                        // decides whether to send like or unlike.
                        var like = item.feed.liked
                        // Flips liked and adjusts likes by one, and is run once now and again on
                        // failure to undo the change. Example: liked false with 5 likes shows 6
                        // after the tap; an error flips it back to 5. A count of 0 shows blank
                        // spaces. It does nothing unless the clicked view is a TextView.
                        var function = {
                            (view as? TextView)?.let { view ->
                                item.feed.liked = !item.feed.liked
                                item.feed.likes = if (item.feed.liked) item.feed.likes + 1 else item.feed.likes - 1
                                view.isSelected = item.feed.liked
                                view.text = if (item.feed.likes > 0) "${item.feed.likes}" else "  "
                            }
                        }
                        function.invoke()
                        var call = if (like == true) {
                            view.isSelected = false
                            iPost.feedUnLike(item.feed.id)
                        } else {
                            view.isSelected = true
                            // While the like animation plays, the button is disabled; the
                            // animation callback enables it again only if the tag under key -11 is
                            // still set.
                            view.isEnabled = false
                            val svga = (view.parent as ViewGroup).findViewById<SVGAImageView>(R.id.svga)
                            svga?.setShow(true)
                            svga?.setTag(-11, "")
                            svga?.showSvga("zan") {
                                if (svga.getTag(-11) != null) {
                                    view.isEnabled = true
                                }
                            }
                            iPost.feedLike(item.feed.id)
                        }
                        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
                            override fun onSuccess(result: Boolean) {

                            }

                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                // Calling function again reverses the optimistic change, so a
                                // failed request leaves count and selection as they were.
                                function.invoke()
                                return false
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }
                }
            }
        }
        // Two vertical columns; the decoration is given 14dp and 10dp spacing and the same span
        // count of 2.
        listView.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        listView.recyclerView.addItemDecoration(StaggeredDividerItemDecoration(context, ScreenUtil.dip2px(context!!, 14f), ScreenUtil.dip2px(context!!, 10f), 2))
        listView.setAdapter(adapter)
        listView.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {

            }

            override fun down() {
                // Refresh mode and disabled load-more make the next getData replace the list from
                // cursor 0 without a paging request running alongside it.
                getFistLimitData = true
                adapter.setEnableLoadMore(false)
                getData()
                context?.actionEvent("show_home", "页面名称" - "首页")
            }
        })

        // The cached page is shown immediately, before any network call.
        if (cache != null) {
            adapter.replaceData(cache)
        }
        // 缓存超过3分钟或不足一页时自动刷新
        if (System.currentTimeMillis() - cacheTime >= 3 * 60 * 1000 || cache.nullSize() < pageSize) {
            adapter.setEnableLoadMore(false)
            listView.setTopRefresh(true)
        }
    }

    private fun jumpToFeed(feed: RecommendFeed, itemView: View) {
        // Posts without video open at show_photo_idx, clamped to the media range: with 3 medias, 2
        // stays 2 and 3 or -1 become 0. When medias is null the bound is 1, so only index 0 is
        // kept.
        if (feed.feed.video == null) {
            val combine = if (feed.show_photo_idx < 0 || feed.show_photo_idx >= (feed.feed.medias?.size
                            ?: 1)) {
                0
            } else {
                feed.show_photo_idx
            }
            // The post is placed in ActivePhotosActivity's static outBean and also sent as the
            // "bean" extra.
            ActivePhotosActivity.outBean = feed.feed
            activity?.let {
                // Below Lollipop the screen opens without a transition; from Lollipop on, the
                // image view is shared under the name "photo". aspectRatio is the tile's image
                // height over its width, e.g. 300 by 200 gives 1.5.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    it.startActivity(
                            Intent(it, ActivePhotosActivity::class.java)
                                    .putExtra("bean", feed.feed)
                                    .putExtra("index", combine)
                                    .putExtra("aspectRatio", itemView.findViewById<ImageView>(R.id.image).height.toFloat() / itemView.findViewById<ImageView>(R.id.image).width.toFloat())
                    )
                } else {
                    val options = ActivityOptions.makeSceneTransitionAnimation(it,
                            Pair(itemView.findViewById<View>(R.id.image), "photo")).toBundle()
                    ActivityCompat.startActivity(it,
                            Intent(it, ActivePhotosActivity::class.java)
                                    .putExtra("bean", feed.feed)
                                    .putExtra("index", combine)
                                    .putExtra("aspectRatio", itemView.findViewById<ImageView>(R.id.image).height.toFloat() / itemView.findViewById<ImageView>(R.id.image).width.toFloat())
                            , options
                    )
                }
            }
        } else {
            // Video posts always open at index 0 and share the image view under the name "video".
            ActivePhotosActivity.outBean = feed.feed
            activity?.let {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    it.startActivity(Intent(it, ActivePhotosActivity::class.java)
                            .putExtra("bean", feed.feed)
                            .putExtra("index", 0)
                            .putExtra("aspectRatio", itemView.findViewById<ImageView>(R.id.image).height.toFloat() / itemView.findViewById<ImageView>(R.id.image).width.toFloat())
                    )
                } else {
                    val options = ActivityOptions.makeSceneTransitionAnimation(it,
                            Pair(itemView.findViewById<View>(R.id.image), "video")).toBundle()
                    ActivityCompat.startActivity(it, Intent(it, ActivePhotosActivity::class.java)
                            .putExtra("bean", feed.feed)
                            .putExtra("index", 0)
                            .putExtra("aspectRatio", itemView.findViewById<ImageView>(R.id.image).height.toFloat() / itemView.findViewById<ImageView>(R.id.image).width.toFloat())
                            , options)
                }
            }
        }
    }

    /**
     * 首页推荐接口
     */
    private fun getData() {
        // A refresh asks from cursor 0 and a load-more asks from nextSinceId, each for pageSize
        // items.
        iPost.getRecommend(if (getFistLimitData) 0L else nextSinceId, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<HomeRecommend>(this) {
            override fun onSuccess(result: HomeRecommend) {
                val rawCount = result.items.nullSize()
                //本地过滤一波
                result.items = (result.items as MutableList<RecommendItem>).filter {
                    when (it.type) {
                        1 -> true
                        3 -> true
                        else -> false
                    }
                }
                nextSinceId = result.next_since_id
                if (getFistLimitData) {
                    // Only on a refresh is the second item marked needChangeHeight, and only when
                    // the filtered page has at least two items.
                    if (result.items.size > 1) {
                        result.items[1].needChangeHeight = true
                    }
                    // A refresh replaces the whole list; a load-more appends to it.
                    adapter.setNewData(result.items)
                } else {
                    adapter.addData(result.items)
                }

                // The count is taken before local filtering. A full page of 20 keeps load-more on;
                // anything shorter ends it.
                if (rawCount >= pageSize) {
                    adapter.loadMoreComplete()
                } else {
                    adapter.loadMoreEnd(true)
                }
            }

            override fun onComplete() {
                super.onComplete()
                // Only a refresh resets the flag, ends the top-refresh state and saves the list
                // with its cursor and time; an empty list leaves the previous cache in place.
                if (getFistLimitData) {
                    getFistLimitData = false
                    listView.setTopRefresh(false)
                    if (adapter.data.isNotEmpty()) {
                        CacheManager.put(dataCacheTime, System.currentTimeMillis())
                        CacheManager.put(dataNextId, nextSinceId)
                        CacheManager.put(dataCache, adapter.data)
                    }
                }
                // Pull-to-refresh and load-more are enabled again after every request, whether it
                // was a refresh or a load-more.
                listView.refreshLayout.isEnabled = true
                adapter.setEnableLoadMore(true)

            }
        })
    }

    override fun onDestroyView() {
        // The subscriptions made in initView were passed to add(); this override does nothing
        // beyond the base call.
        super.onDestroyView()
    }
}
