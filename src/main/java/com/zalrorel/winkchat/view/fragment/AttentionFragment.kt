/*
 * Shows posts from followed users, and falls back to a recommended feed when that list is empty or
 * the user is not logged in. down() resets the sinceId cursor and calls getData(), which fetches
 * attentionFeedList; doAttentionFeedList() then either switches to recommended mode (header plus
 * getRecommentData()) or hands the slice to addDatas(), which attaches users, advances the cursor,
 * appends to listData and notifies the adapter. up() pages whichever mode is active, based on
 * isHavaAttenDatas. RxBus subscriptions made in initView() patch listData in place for deletes,
 * follow changes, likes and closed rooms. The login listener is registered after the first
 * addDatas() call and unregistered in monDestroyView().
 */
package com.zalrorel.winkchat.view.fragment

import android.app.Dialog
import android.view.View
import com.cuechat.voice.group.R as GroupR
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.module.nearby.NearbyListAdaper
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.report.ReportActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_attention.*

class AttentionFragment : BaseFragment(), OnUpAndDownListener, UserManager.LoginStateListener {
    // Guards monResume so the login check and initial refresh run only on the first resume.
    var isFirst = false
    protected val TAG by lazy { javaClass.simpleName }
    val listData = ArrayList<Feed>()
    private lateinit var adapter: NearbyListAdaper<Any>
    // Paging cursor: 0 means a fresh first page, which makes doAttentionFeedList clear the list;
    // after each page it holds the id of the last feed received.
    var sinceId: Long = 0  //获取数据

    override fun monResume() {
        super.monResume()
        if (isFirst == false) {
            isFirst = true
            // The pair's first element is the login state compared below.
            val pair = UserManager.getInstance().judgeLoginAndShowDialog(activity!!)

            if (pair.first != UserManager.LoginState.LOGINED) {
                // Not logged in: stop the refresh spinner and pass an empty slice, so
                // doAttentionFeedList takes its empty branch while sinceId is 0 and loads
                // recommendations.
                rc.setTopRefresh(false)
                doAttentionFeedList(FeedSlice())
                return
            }

            if (pair.first == UserManager.LoginState.LOGINED) {
                // Logged in: the top refresh is switched on here instead of fetching directly.
                rc.setTopRefresh(true)
            }

            // The enter event is logged here only if a data load has already cleared firstGetData;
            // otherwise the first addDatas result logs it.
            if (!firstGetData) {
                context?.apply {
                    actionEvent(this, "page_home_enter_follow")
                }
            }
        }

    }

    // Used both as the request size and as the last-page test: a page with fewer than 20 feeds
    // ends paging.
    private val pageSize = 20
    override fun getLayoutId(): Int = R.layout.fragment_attention

    override fun initView() {
        // This local rc shadows the synthetic rc view property that the other methods use.
        val rc = findViewById(GroupR.id.rc) as LTRecyclerView
        rc.setOnUpAndDownListener(this)
        rc.refreshLayout.isEnabled = true
        val emptyView = View.inflate(context, R.layout.nearby_no_item, null)
        adapter =
            NearbyListAdaper(context!!, listData, object : OnBindingItemClickListenerNew {
                override fun onClicked(view: View, feed: Any, posi: Int) {
                    when (view.id) {
                        GroupR.id.nearby_item_more -> showMore((feed as Feed), posi)
                        GroupR.id.nearby_share -> {
                            feed as Feed
                            ShareRoomDialog.showMessageDialog(
                                context!!,
                                feed.id,
                                feed.user.name,
                                feed.text
                            )
                        }
                        GroupR.id.room_item -> {

                            // activity can be null once the fragment is detached, so room entry is
                            // skipped then.
                            if (activity != null) {
                                feed as Feed
                                RoomUtils.enterRoom(
                                    activity as BaseActivity,
                                    feed.user.roomid
                                )
                            }
                        }
                        GroupR.id.tv_gz -> {
                            follow(view, feed)
                        }
                    }
                }

            }, TAG, true, emptyView, true)
        adapter.isAtten = true
        rc.adapter = adapter
        // A delete event removes a row only when it is flagged isAtten; every other event updates
        // the follow state of all feeds by bean.uid.
        val disposable = RxBus2.getInstance().toObservable(FeedStateBusBean::class.java)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { bean: FeedStateBusBean ->
                if (bean.isDelete) {
                    if (bean.isAtten) {
                        // The bound check keeps a stale or out-of-range position from throwing.
                        if (bean.position >= 0 && bean.position < listData.size) {
                            listData.removeAt(bean.position)
                            adapter.notifyItemRemoved(bean.position)
                        }
                    }
                } else {
                    flushList(bean.follow, bean.uid)
                }
            }
        add(disposable)

        RxBus2.getInstance().toObservable(ThisUserRefreshBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ThisUserRefreshBean> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(bean: ThisUserRefreshBean) {
                    try {
                        // Exceptions are caught and routed to onError, which only reports them, so
                        // the stream keeps delivering later events.
                        if (activity != null && !activity!!.isFinishing) {
                            rc.setTopRefresh(true)
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })

        RxBus2.getInstance().toObservable(RxZanBean::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxZanBean?> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(bean: RxZanBean) {
                    try {
                        // Events tagged with this fragment's TAG, the tag also passed to the
                        // adapter, are skipped; others update the matching feed, e.g. a like takes
                        // likes from 5 to 6 and sets liked.
                        if (bean!!.PositionTag != TAG) {
                            if (listData.size > 0) {
                                var position = listData.indexOfFirst { it.id == bean.feedId }
                                if (position >= 0) {
                                    val feed = listData.get(position)
                                    feed.liked = bean.isLike
                                    if (bean.isLike) {
                                        feed.likes++
                                    } else {
                                        feed.likes--
                                    }
                                    adapter.notifyItemChanged(position)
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

                override fun onComplete() {}
            })
        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CloseRoomEvent> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(bean: CloseRoomEvent) {
                    try {

                        for (feed in listData) {
                            // A null user or roomid counts as 0; only the first feed in that room
                            // is cleared, because the loop returns after it.
                            if((feed.user?.roomid?:0) == bean.roomId){
                                feed.user?.roomid = 0
                                adapter.notifyDataSetChanged()
                                return
                            }
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
    }

    // Requires login; the tapped view is disabled until a success callback re-enables it, so
    // repeated taps cannot send a second request.
    private fun follow(view: View, feed: Any) {
        val pair = UserManager.getInstance().judgeLoginAndShowDialog(activity!!)
        val judgeLogin = pair.first
        if (judgeLogin != UserManager.LoginState.LOGINED) {
            return
        }
        view.isEnabled = false
        val feed1 = feed as Feed
        // Follow states 1 and 2 take the unfollow request (follow(id, 1)); any other state goes
        // through FollowUtil.follow.
        if (feed1.user.follow_state == 1 || feed1.user.follow_state == 2) {
            val dsl = INetDSL<FollowBean>()
            // A null user_id is sent as an empty string.
            dsl.function = getIPost().follow(feed1.user_id ?: "", 1)
            dsl.success {
                showToast(R.string.Chat_UnfollowSuccess)
                // Uses the follow_state returned by the server, applied to every feed by this
                // author.
                flushList(it.follow_state, feed1.user_id)
                view.isEnabled = true
            }
            private_start(dsl, this)
        } else {
            FollowUtil.follow(
                this@AttentionFragment,
                feed1.user_id ?: "",
                { it ->
                    flushList(it, feed1.user_id)
                    view.isEnabled = true
                })

        }
    }

    // Updates every feed whose author matches userId, since one user can have several posts in the
    // list, then redraws the whole list.
    private fun flushList(follow: Int, userId: String) {
        val disposable = Observable.create<Int> {
            for (feed in listData) {
                if (feed.user_id == userId) {
                    feed.user?.follow_state = follow
                }
            }
            it.onNext(0)

        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Int?> {
                override fun accept(integer: Int?) {
                    adapter.notifyDataSetChanged()
                }
            })
        add(disposable)
    }

    // Followed mode continues from sinceId; recommended mode bumps the page first, so page 2
    // requests offset 2 × 20 = 40.
    override fun up() {
        if (isHavaAttenDatas) {
            getData()
        } else {
            recommetPageNum += 1
            getRecommentData();
        }
    }

    override fun down() {
        // Resetting the cursor makes the next doAttentionFeedList call clear the list before
        // adding.
        sinceId = 0
        val pair = UserManager.getInstance().judgeLoginAndShowDialog(activity!!)

        if (pair.first != UserManager.LoginState.LOGINED) {
            rc.setTopRefresh(false)
            doAttentionFeedList(FeedSlice())
            return
        }

        if (pair.first == UserManager.LoginState.LOGINED) {
            getData()
        }
    }

    // Rechecks login because up() and onLoginStateChange also call this, not only down().
    fun getData() {
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first
            != UserManager.LoginState.LOGINED
        ) {
            rc.setTopRefresh(false)
            return
        }


        getIPost().attentionFeedList(
            sinceId,
            pageSize
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FeedSlice>(this) {
                override fun onSuccess(result: FeedSlice) {
                    doAttentionFeedList(result)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // Whatever the error, the top refresh spinner is stopped.
                    rc?.setTopRefresh(false)
                    return false
                }
            })
    }

    // Responses carry users separately from feeds; this maps user id to User, is cleared on a
    // fresh load and keeps filling across pages.
    private val allUsers = HashMap<String, User>()

    // Called with server pages, and with an empty slice when logged out; sinceId decides whether
    // the list is first cleared.
    fun doAttentionFeedList(feedSlice: FeedSlice) {
        if (sinceId == 0L) {
            listData.clear()
            adapter.notifyDataSetChanged()
            allUsers.clear()
            rc?.setTopRefresh(false)

        }
        val feeds = feedSlice.feeds
        // Elvis binds tighter than ==, so this reads (size or 0) == 0: a null or empty feed list
        // on the first page switches to recommended mode.
        if (feeds?.size ?: 0 == 0 && sinceId == 0L) {
            isHavaAttenDatas = false
            recommetPageNum = 0
            // The recommendation header is added only once, however many empty first pages arrive.
            if (adapter.getHeadList().size == 0) {
                val header = View.inflate(context, R.layout.fragment_atte_head, null)
                adapter.addHeadView(header)
            }
            getRecommentData()
            return
        } else {
            isHavaAttenDatas = true
        }

        // Having followed feeds means the recommendation header, if present, must go.
        if (adapter.getHeadList().size > 0) {
            adapter.removeHeadView(0)
        }
        addDatas(feedSlice)
    }

    // Shared by the followed and recommended paths; it fills allUsers from the slice and attaches
    // a User to each feed before appending.
    private fun addDatas(feedSlice: FeedSlice) {
        val disposable = Observable.create<Boolean> {
            feedSlice.users?.let { getUsers ->
                if (getUsers.size > 0) {
                    getUsers.forEach {
                        allUsers.put(it.id, it);
                    }
                }
            }
            val addAttentions = ArrayList<Feed>()
            feedSlice.feeds?.let { updates ->
                if (updates.size > 0) {
                    // The last feed's id becomes the cursor, e.g. a page with ids 90 down to 71
                    // leaves sinceId at 71.
                    sinceId = updates[updates.size - 1].id
                    updates.forEach { item ->
                        item.user = allUsers.get(item.user_id)
                        addAttentions.add(item)
                    }
                    listData.addAll(addAttentions)
                }
            }
            // Emits true when fewer than pageSize feeds came in, e.g. 12 < 20, which turns bottom
            // refresh off.
            it.onNext(addAttentions.size < pageSize)

        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                override fun accept(b: Boolean) {

                    if (firstGetData) {
                        firstGetData = false
                        //第一次进来与进入去重
                        context?.apply {
                            actionEvent(this, "page_home_enter_follow")
                        }
                    }

                    adapter.notifyDataSetChanged()
                    rc?.setBottomRefresh(!b)
                }
            })
        add(disposable)
        // Registers the login listener only once per view, after the first data load;
        // monDestroyView resets flag.
        if (!flag) {
            flag = true
            UserManager.getInstance().registerListener(this)
        }


    }


    private var recommetPageNum = 0
    // Offset-based paging: the offset is recommetPageNum × pageSize, starting at 0 after
    // doAttentionFeedList resets the page.
    private fun getRecommentData() {
        getIPost().maybeLikeFeedList(
            recommetPageNum * pageSize,
            pageSize
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FeedSlice>(this) {
                override fun onSuccess(result: FeedSlice) {
                    addDatas(result)

                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    rc?.setTopRefresh(false)
                    return false
                }
            })
    }

    var flag = false
    // Login reloads from the first page; logout drops the header and empties the list; other
    // states are ignored.
    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        if (loginState == UserManager.LoginState.LOGINED) {
            sinceId = 0;
            getData()
        } else if (loginState == UserManager.LoginState.UNLOGIN) {
            if (adapter.getHeadList().size > 0) {
                adapter.removeHeadView(0)
            }
            listData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    // The setter keeps the adapter's mode flag in step with this one.
    private var isHavaAttenDatas = true
        set(value) {
            field = value
            adapter.setIsHavaAttenDatas(value)
        }
    private var dialog: MoreDialog? = null
    private var confirmDialog: Dialog? = null

    // Unregistering and clearing flag lets the next view register again after its first load.
    override fun monDestroyView() {
        UserManager.getInstance().unregisterListener(this)
        flag = false
        super.monDestroyView()
    }

    // True until the first addDatas result arrives; it keeps the follow-page enter event from
    // being logged by addDatas more than once.
    private var firstGetData = true
    // Requires login. Deleting from the dialog removes the row only when the position is within
    // listData.
    private fun showMore(feed: Feed, posi: Int) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) {
            return
        }
        dialog = MoreDialog(
            activity as BaseActivity,
            feed,
            posi,
            MoreDialog.State.atte,
            object : MoreDialog.MoreListener {

                override fun onReportClick() {
                    showReportDialog(feed.user_id, feed.id)
                }

                override fun onUnLike(position: Int?) {

                }


                override fun onDelete(position: Int?) {
                    if ((position ?: -1) >= 0) {
                        if (position!! < listData.size) {
                            listData.removeAt(position)
                            adapter.notifyItemRemoved(position)
                        }
                    }
                }
            })

    }


    // Opens the report screen with scene "feed" and the feed id as scene id, reporting the post's
    // author.
    fun showReportDialog( curUserId: String,  mid: Long?) {
        val intent = mid?.let { ReportActivity.Builder().setAccount(curUserId).setScene("feed").setSceneId(it).build(context) }
        startActivity(intent)
    }
}
