/*
 * Shows a paged feed list for a city code taken from the "code" argument, loading pages from
 * iPost.feedList and keeping them in listData. A sinceId cursor drives paging: pull-down resets it
 * to 0 and reloads, pull-up fetches the next page. Users that come with each page are cached in
 * allUsers and attached to their feeds. An RxBus2 subscription removes deleted feeds or updates
 * follow state for a user. Per-item "more" actions open a MoreDialog that can report, delete or
 * hide a feed.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.nearby.NearbyListAdaper
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.report.ReportActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.android.synthetic.main.fragment_feed_list.*

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FeedListFragment : NewBaseFragment(), OnUpAndDownListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_feed_list
    }

    /**
     * Requested page size, also used as the threshold for enabling bottom refresh.
     */
    private val PAGE_SIZE_LIMIT = 20
    /**
     * Paging cursor: 0 means load from the start and replace the list; otherwise it holds the id
     * of the last feed received.
     */
    var sinceId: Long = 0
    val listData = java.util.ArrayList<Feed>()
    /**
     * User cache keyed by user id, filled from every page and cleared only when a first page
     * arrives, so later pages can still resolve users sent earlier.
     */
    private val allUsers = HashMap<String, User>()
    private lateinit var adapter: NearbyListAdaper<Any>
    var cityCode = ""

    override fun initView(root: View) {
        rc.setOnUpAndDownListener(this)
        rc.getRefreshLayout().setEnabled(true)
        val noItemLayoutView = View.inflate(context, R.layout.nearby_no_item, null)
        // The end-of-list item click behaves like a pull-down refresh: cursor reset, then reload.
        adapter =
            NearbyListAdaper<Any>(context!!, listData, OnBindingItemClickListenerNew { view, `object`, po ->
                when (view.id) {
                    com.cuechat.voice.group.R.id.nearby_item_more -> showMore(`object` as Feed, po)
                    com.cuechat.voice.group.R.id.nearby_end_layout -> {
                        sinceId = 0
                        getData()
                    }
                    else -> {
                    }
                }
            }, TAG, true, noItemLayoutView)
        rc.setAdapter(adapter)
        // The Disposable is registered with add so the subscription is tracked alongside the
        // fragment's other work; any failure inside onNext is routed to onError and reported to
        // CrashReport.
        RxBus2.getInstance()
            .toObservable(FeedStateBusBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any>{
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onNext(t: Any) {
                    try {
                        val busbean = t as FeedStateBusBean
                        if (busbean.isDelete) {
                            // The bus position may be stale or out of range, so it is checked
                            // against listData before removing.
                            if (busbean.position >= 0 && busbean.position < listData.size) {
                                listData.removeAt(busbean.position)
                                adapter.notifyItemRemoved(busbean.position)
                            }
                        } else {
                            // Non-delete events only carry a follow change for one user.
                            flushList(busbean.follow, busbean.uid)
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onComplete() {

                }
            })
        cityCode = arguments?.getString("code") ?: ""
        getData()
    }

    fun flushList(follow: Int, userId: String) {
        // The loop runs when subscribe is called, setting follow_state on the attached user of
        // every feed by that user id; feeds without an attached user are skipped by the safe call.
        val disposable = Observable.create(ObservableOnSubscribe<Int> { e ->
            for (feed in listData) {
                if (feed.user_id == userId) {
                    feed.user?.follow_state = follow
                }
            }
            e.onNext(0)
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
            })

        add(disposable)
    }

    /**
     * Pull-up keeps the current sinceId, so the next page continues after the last loaded feed.
     */
    override fun up() {
        getData()
    }

    override fun down() {
        sinceId = 0
        getData()
    }

    private fun getData() {
        iPost.feedList(
            "",
            1,
            0,
            cityCode,
            0,
            sinceId,
            PAGE_SIZE_LIMIT
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FeedSlice>(this) {
                override fun onSuccess(result: FeedSlice) {
                    doAttentionFeedList(result)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    // Stops the top refresh indicator on failure, then leaves error handling to
                    // NetResult.
                    rc?.setTopRefresh(false)
                    return super.onError(code, t)
                }
            })
    }

    fun doAttentionFeedList(feedSlice: FeedSlice) {
        // A cursor of 0 marks a fresh load, so old feeds and cached users are dropped before the
        // new page is added.
        if (sinceId == 0.toLong()) {
            listData.clear()
            allUsers.clear()
            rc?.setTopRefresh(false)
        }
        addDatas(feedSlice)
    }

    private fun addDatas(feedSlice: FeedSlice) {
        if ((feedSlice.users?.size ?: 0) > 0) {
            for (user in feedSlice.users) {
                allUsers[user.id] = user
            }
        }
        if (feedSlice.feeds != null && feedSlice.feeds.size > 0) {
            // The cursor moves to the last feed's id, e.g. a page with ids 105, 104, 100 leaves
            // sinceId at 100 for the next request.
            sinceId = feedSlice.feeds[feedSlice.feeds.size - 1].id
            for (feed in feedSlice.feeds) {
                // Looked up after this page's users are merged, so a feed can resolve a user from
                // this page or an earlier one; an unknown id gives null.
                feed.user = allUsers[feed.user_id]
                listData.add(feed)
            }
        }

        adapter?.notifyDataSetChanged()
        // Checks the total list size, not the page size: after one full page of 20 it is enabled,
        // while a first page of 12 disables it.
        rc?.setBottomRefresh(listData.size >= PAGE_SIZE_LIMIT)
    }


    ////////////二级弹窗//////////////
    private var dialog: MoreDialog? = null

    private fun showMore(dynamics: Feed, posi: Int) {
        // Returns without opening the dialog unless the login check reports LOGINED.
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first !== UserManager.LoginState.LOGINED) return

        dialog = MoreDialog(activity as com.zalrorel.winkchat.view.BaseActivity, dynamics, posi, MoreDialog.State.other, object: MoreDialog.MoreListener {
            override fun onReportClick() {
                val curUserId = dynamics.user_id
                showReportDialog(curUserId, dynamics.id)
            }

            override fun onDelete(position: Int?) {
                // Removes the feed only when the given position falls inside listData, then
                // animates just that row away.
                if ((position ?: 0) >= 0 && position!! < listData.size) {
                    listData.removeAt(position)
                    adapter.notifyItemRemoved(position)
                }
            }


            override fun onUnLike(position: Int?) {
                if ((position ?: 0) >= 0 && position!! < listData.size) {
                    listData.removeAt(position)
                    adapter.notifyItemRemoved(position)
                }
            }
        })
    }

    fun showReportDialog(curUserId: String , mid : Long?) {
        // A report screen is built only when the feed id is known.
        val intent = if (mid != null) {
            ReportActivity.Builder().setAccount(curUserId).setScene("feed").setSceneId(mid).build(context)
        } else {
            null
        }

        startActivity(intent)
    }

}
