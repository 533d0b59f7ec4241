/*
 * Shows one feed post in full: a header for the post with a horizontal row of likers, a paged list
 * of comments, and an input bar for new comments and replies. The Feed comes from the "data"
 * intent extra into mfeed, which the header item, both paged requests and every bus filter read.
 * getData pages comments using mSinceId as a cursor, and getLikesDatas loads likes using
 * since_id_like; a cursor of 0 always means the first page replaces the old list. RxBus events
 * trigger reloads, adjust the like count, or close the screen. Tapping a comment, or a
 * "jump_comment" search that pages until the comment appears, sets curParentComment, which
 * sendCommentFun then sends as the reply target.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.NearbyCommentDeleteEvent
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.emoji.EmojiViewController
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManager.LoginState
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.model.beans.CommentSlice
import com.zalrorel.winkchat.model.beans.nearby.CommentRefresh
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity
import com.zalrorel.winkchat.module.nearby.item.DynamicItem
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setMarginTop
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.toast.IToast
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_dynamic_detail.*

@SuppressLint("ClickableViewAccessibility")
class DynamicDetailActivity : BaseActivity(), OnUpAndDownListener, OnLongClickListener,
    OnBindingItemClickListener {

    // Kept so the options dialog built in showMore stays referenced while it is open.
    private var moreDialog: MoreDialog? = null
    // Header view holder bound to mfeed; it is bound again through setData after a like change
    // from another screen or a new intent.
    var headItem: DynamicItem? = null
    // Adapter over comments with the post header added as a head view, so adapter positions are
    // offset from indexes in comments.
    var myAdapter: CommentListAdaper? = null
    // Set from the "data" extra in monCreate and monNewIntent; the `as Feed` cast throws if that
    // extra is missing.
    var mfeed: Feed? = null
    private var disposable: Disposable? = null

    // Emoji panel controller; back press, pause and a successful send each dismiss it and set it
    // to null.
    var emojiViewController: EmojiViewController? = null
    // Bottom sheet opened by a long press; showLongAction and LongActionInit dismiss it and set it
    // back to null.
    var dialog: Dialog? = null
    // Paging cursor holding the id of the last loaded comment; 0 makes getData clear the list and
    // load the first page.
    var mSinceId: Long = 0
    private var likesAdapter: LikesAdapter? = null
    // Likes row in the header, hidden whenever a likes request returns an empty page.
    private var ll_likes: LinearLayout? = null
    // Comment to find and reply to; any value above 0 starts the page-by-page search, and it is
    // reset to 0 once found so later pages do not trigger it again.
    private var jumpCommentId: Long = 0L
    // Emitter captured by the Observable.create in monCreate; each onNext on it makes the
    // subscriber call getData for the next page.
    private var getDataEmitter: ObservableEmitter<Int>? = null

    /**
     * 从附近过来的
     */
    var isNear = false

    /**
     * 从关注的过来的
     */
    var isAtten = false
    // List position of this post on the calling screen, from "posi"; -1 means none, and then the
    // delete and unlike actions neither post bus events nor finish.
    private var position = -1
    // Page size for comments; a page shorter than this is treated as the last one.
    val PAGE_COUNT = 10
    // Backing list for myAdapter; long-press positions and the jump search both index into it.
    private val comments: MutableList<Comment> = ArrayList()
    // Created only when a jump id was passed; autoOpenKeyboard uses it with !!, and only the jump
    // search calls autoOpenKeyboard.
    private var smoothScroller: TopSmoothScroller? = null

    // Cleared by both callbacks of reportReplyListener, whether the report succeeds or fails.
    internal var repostListener: RepostCallbackListener? = null

    private val reportReplyListener = object : RepostCallbackListener.ReportReplyListener {
        override fun onReportReply() {
            repostListener = null
        }

        override fun onReportError() {
            repostListener = null
        }
    }

    // Builds an identity from the class name plus the feed id, so two screens for the same feed
    // get the same value; for feed 42 it is the class name followed by "42". Without a feed it
    // falls back to the hex identity hash of this instance.
    override fun getActivityHash() = if (mfeed != null) this::class.java.name + mfeed!!.id
    else this::class.java.name + Integer.toHexString(this.hashCode())

    // Empty-state view built once on first access, with an empty-comment image and tip text.
    val noItemView by lazyNONE {
        NoItemView(this@DynamicDetailActivity)
            .apply {
                val tip = this@DynamicDetailActivity.getString(R.string.App_NoCommentTip)
                iv.setImageResource(R.mipmap.comment_empty)
                tv.text = tip
                tv.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Text gets the dp50 dimension as left and right margin and no top margin, so
                    // only the image margin below sets the gap above.
                    val margin = R.dimen.dp50.toDimenInt()
                    leftMargin = margin
                    rightMargin = margin
                    topMargin = 0
                }
                // Pushes the image 30 dp down from the top of the empty view.
                iv.setMarginTop(dp(30).toInt())
            }
    }

    // Handles clicks from comment rows. Taps on the reply preview area open CommentDetailActivity
    // with the comment, feed id and feed owner, while a tap on the comment body starts a reply to
    // that comment.
    override fun onClicked(view: View?, data: Any?) {
        when (data) {
            is Comment -> {
                when (view?.id) {
                    R.id.comment_child_layout,    // 二级评论的父布局
                    R.id.comment_child_tv_0,      // 二级评论的第1个条目
                    R.id.comment_child_tv_1,      // 二级评论的第2个条目
                    R.id.comment_child_tv_2      // 二级评论的第3个条目
                    -> {
                        val i = Intent(this, CommentDetailActivity::class.java)
                        i.putExtra(CommentDetailActivity.COMMENT, data)
                        i.putExtra(CommentDetailActivity.FEED_ID, mfeed?.id)
                        i.putExtra(CommentDetailActivity.FEED_USER, mfeed?.user_id)
                        startActivity(i)
                    }

                    R.id.feed_content_layout -> { // 点击评论或回复Btn才出现键盘
                        // A user who is not logged in gets the login dialog, and the early return
                        // also skips the emoji dismissal below.
                        if (UserManager.getInstance()
                                .judgeLoginAndShowDialog(this)
                                .first != LoginState.LOGINED
                        ) {
                            return
                        }
                        // The hint names the user being replied to, or an empty name when the
                        // comment has no user.
                        nearby_comment_et.hint =
                            String.format(
                                R.string.Nearby_CommentRepleHint.toText(),
                                data.user?.name ?: ""
                            )
                        nearby_comment_et.setFocusable(true)
                        nearby_comment_et.setFocusableInTouchMode(true)
                        nearby_comment_et.requestFocus()

                        // Stores the reply target that sendCommentFun sends as the parent id.
                        curParentComment = data.id

                        //强制性弹出输入法
                        val imm =
                            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(nearby_comment_et, 0)

                        dynamic_comment_layout.requestLayout()
                    }

                    else -> {
                    }
                }

                // Closes the emoji panel after any comment click that got past the login check.
                emojiViewController?.dismiss()
            }
        }
    }

    // Reads the comment at the given index in comments and, for a long press on its body, shows
    // the action sheet to logged-in users only.
    override fun onLongClick(view: View?, postion: Int, x: Float, y: Float) {
        val comment = comments[postion]
        when (comment) {
            is Comment -> {
                when (view?.id) {
                    R.id.feed_content_layout ->{
                        if (UserManager.getInstance()
                                .judgeLoginAndShowDialog(this)
                                .first != LoginState.LOGINED
                        ) {
                            return
                        }

                        showLongAction(comment)
                    }
                }
            }
        }
    }

    // Loads the next page from the current cursor, appending to comments.
    override fun up() {
        getData()
    }

    // Resetting the cursor to 0 makes getData replace the list instead of appending.
    override fun down() {
        rc.setTopRefresh(true)
        mSinceId = 0
        getData()
    }

    @SuppressLint("ResourceType")
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        // A missing boolean extra defaults to false, a missing position to -1 and a missing jump
        // id to 0, which turns the jump search off.
        mfeed = intent.getSerializableExtra("data") as Feed
        isNear = intent.getBooleanExtra("isNear",false)
        isAtten = intent.getBooleanExtra("isAtten",false)
        position = intent.getIntExtra("posi", -1)
        jumpCommentId = intent.getLongExtra("jump_comment", 0L)
        // Observable.create runs its block when subscribed, so getDataEmitter is set here before
        // the first getData below can need it. Each value emitted afterwards loads one more
        // comment page.
        if (jumpCommentId > 0L) {
            // 逐页加载评论，直到找到要跳转的评论
            add(Observable.create<Int> { emitter ->
                getDataEmitter = emitter
            }
                .subscribe {
                    getData()
                })

            // Only built on the jump path, because only that path scrolls to a found comment.
            smoothScroller = TopSmoothScroller(this@DynamicDetailActivity)

        }
        findViewById<TextView>(R.id.title).text = getString(R.string.Dynamic_DynamicDetail)

        right_content.visibility = View.VISIBLE
        right_content.setImageDrawable(ActivityCompat.getDrawable(this, R.mipmap.icon_more_vert))
        // Sets a 12 dp top margin for the options icon, converted to pixels with the screen
        // density.
        var p = right_content.layoutParams as RelativeLayout.LayoutParams
        p.topMargin =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
                .toInt()
        right_content.layoutParams = p
        // Opens the options menu only once a feed is loaded.
        right_content.setOnClickListener {
            if (mfeed != null) {
                showMore(mfeed!!)
            }
        }
        navi_back.click {
            finish()
        }

        ivEmoji.click {
            dynamic_comment_layout.requestLayout()
        }

        // 点击评论框事件
        nearby_comment_et.setOnClickListener {
            // The tap only triggers the login check, which shows the login dialog when needed;
            // focus itself is not blocked.
            if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != LoginState.LOGINED) {
                return@setOnClickListener
            }
        }

        // 点击评论框事件
        nearby_comment_et.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != LoginState.LOGINED) {
                    return@setOnFocusChangeListener
                }
            }
        }

        // The send button shows only while the input has text.
        nearby_comment_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 0) {
                    sendBtn.visibility = View.VISIBLE
                } else {
                    sendBtn.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Sends only for a logged-in user and non-empty text, then closes the emoji panel.
        sendBtn.setOnClickListener {
            if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != LoginState.LOGINED) {
                return@setOnClickListener
            }
            val str = nearby_comment_et.text.toString()
            if (str != "") {
                sendCommentFun()
                emojiViewController?.dismiss()
                emojiViewController = null
            }
        }

        // Bottom loading view for the list, given one extra empty child before it is passed to the
        // adapter.
        var bom = LtRecyclerViewManager.getDefaultBottomRefreshView()
        (bom as ViewGroup).addView(View(this))
        myAdapter = CommentListAdaper(
            this,
            comments,
            this,
            this,
            bom
        )
        // The header is added before the adapter is attached, and headsIsItem is set to false for
        // the adapter.
        myAdapter!!.addHeadView(initHeadView())
        rc.setAdapter(myAdapter)
        myAdapter!!.headsIsItem = false
        myAdapter!!.setOnNoItemListener(NoItemListener(myAdapter!!, this))

        // 加载更多和刷新回调
        rc.setOnUpAndDownListener(this)

        // Load-more stays off until getData gets a full page.
        rc.setBottomRefresh (false)


        // Reloads comments from the first page when a refresh is posted for this feed, including
        // the one sendCommentFun posts. A null feedId is ignored, and with no mfeed the id is
        // compared with 0.
        RxBus2.getInstance().toObservable(CommentRefresh::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CommentRefresh> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(t: CommentRefresh) {


                    val id = t.feedId
                    if (id != null && id == (mfeed?.id ?: 0L)) {
                        // 评论刷新
                        mSinceId = 0
                        getData()
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
        // initView has an empty body, so this call has no effect.
        initView()
        getData()
        // Closes the screen when a delete event for this feed arrives.
        add(
            RxBus2.getInstance().toObservable(FeedStateBusBean::class.java)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bean ->
                    if (bean.isDelete && bean.feedId == mfeed?.id) this@DynamicDetailActivity.finish()
                })
        )

        // Every like event reloads the likers from the first page. Only events from another screen
        // change the local count: for likes = 5 and isLike true the count becomes 6 and the header
        // is bound again; events tagged with this screen's TAG leave the count alone.
        add(
            RxBus2.getInstance().toObservable(RxZanBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { beans ->
                    since_id_like = 0
                    getLikesDatas()
                    if (beans.PositionTag != this@DynamicDetailActivity.TAG) {
                        mfeed?.let {
                            if (beans.feedId == it.id) {
                                // 需要更新点赞，并刷新
                                it.liked = beans.isLike
                                it.likes = if (it.liked) (it.likes + 1) else (it.likes - 1)
                                headItem?.setData(mutableListOf(it), 0, null)
                            }
                        }
                    }
                })
        )

        // Logs a page-view event for the detail page.
        actionEvent("show_moment_detail", "页面名称" minus "动态详情页面")

        // Passes room-close events to CloseRoomObserver with this activity.
        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CloseRoomObserver(this, this))

        // A second watcher with the same show/hide rule, using a null-safe length.
        nearby_comment_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                sendBtn.visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_detail
    }

    // Reuses the screen for the Feed in the new intent: it clears comments, binds the header
    // again, resets both cursors, then reloads likes and comments.
    override fun monNewIntent(intent: Intent?) {
        super.monNewIntent(intent)
        intent?.let {
            mfeed = it.getSerializableExtra("data") as Feed
            comments.clear()
            myAdapter?.notifyDataSetChanged()
            initView()

            headItem?.showRoom = true
            headItem?.setData(mutableListOf(mfeed!!), 0, null)

            since_id_like = 0
            getLikesDatas()
            mSinceId = 0;
            getData()
        }
    }

    private fun initView() {}

    var curParentComment:Long = 0

    // Posts the input text as a comment on this feed. On a true result it clears the input, hides
    // the keyboard, adds one to the local comment count and posts CommentRefresh, which this
    // screen's own subscriber receives to reload from the first page. On any result, load-more is
    // turned off; the loading dialog closes in onComplete.
    internal fun sendCommentFun() {
        val str = nearby_comment_et.text.toString()
        if (str == "") {
            return
        }
        showLoading(this)
        // curParentComment decides which comment this is a reply to: the last one chosen for reply,
        // until Comment starts a new comment.
        getIPost().commentCreate("feed", mfeed?.id, curParentComment, nearby_comment_et.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this@DynamicDetailActivity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        nearby_comment_et.setText("")
                        val imm =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(nearby_comment_et.windowToken, 0)
                        dynamic_comment_layout.requestLayout()
                        // mfeed增加评论
                        mfeed?.let {
                            // A null count counts as 0, so the first comment sets it to 1.
                            val commentCount = mfeed?.comments ?: 0
                            it.comments = commentCount + 1
                        }

                        // The posted count is the updated local total, so other screens showing
                        // this feed can show the same number.
                        RxBus2.getInstance().post(CommentRefresh().apply {
                            this.feedId = mfeed?.id ?: 0L
                            this.count = mfeed?.comments ?: 0
                        })
                        mSinceId = 0
                    }
                    rc.setBottomRefresh(false)
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    // Builds the post header once: it binds mfeed, wires share and room clicks, and sets up the
    // likes row and its adapter. It then loads the first likes page and subscribes to
    // comment-delete events.
    private fun initHeadView(): View {
        val obicln = object : OnBindingItemClickListenerNew {
            override fun onClicked(view: View, data: Any?, datas: Int) {
                when (view.id) {
                    // Opens the share dialog with the post id, author name and text.
                    R.id.nearby_share -> {
                        val r = data as Feed
                        ShareRoomDialog.showMessageDialog(
                            this@DynamicDetailActivity,
                            r.id,
                            r.user.name,
                            r.text
                        )
                    }

                    // Enters the author's room only when both the feed and its user are present.
                    R.id.room_item -> {
                        if (mfeed!=null)
                        {
                            if (mfeed!!.user!=null)
                            {
                                val roomId = mfeed!!.user.roomid
                                RoomUtils.enterRoom(this@DynamicDetailActivity,roomId)
                            }
                        }
                    }
                }
            }
        }
        val v = LayoutInflater.from(this).inflate(R.layout.feed_dynamic_item, null, false)
        headItem = DynamicItem(
            this, v, obicln, TAG,
            intent.getBooleanExtra("isShowDistance",true)
        )
        headItem?.isDetailActivity = true
        headItem?.isNear = isNear
        headItem?.hideMoreBtn()
        headItem?.isDeailActitySetData = true
        headItem?.showRoom = true
        headItem?.setData(mutableListOf(mfeed!!), 0, null)

        // The home button is hidden when the viewer wrote the post; a null user id is compared as
        // an empty string.
        if ((UserManager.getInstance().userId ?: "") == mfeed?.user_id) {
            headItem?.hideToHomeBtn()
        }

        ll_likes = v.findViewById(R.id.ll_likes)
        // Attaches click handlers to the likes row and the comment entry area, each given this
        // activity and two timing values.
        ll_likes?.let { it.setOnClickListener(LikesClickListener(it, 500, 500, this)) }
        v.findViewById<LinearLayout>(R.id.nearby_talk_layout).let { it.setOnClickListener(CommentInputClickListener(it, 1000, 1000, this)) }

        var rcLikes: RecyclerView = v.findViewById(R.id.rc_likes)


        var layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcLikes.layoutManager = layoutManager


        val data: MutableList<LikeBean> = arrayListOf()
        likesAdapter = LikesAdapter(data)
        // Tapping a liker's avatar opens that user's profile.
        likesAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                startActivity(
                    UserInfoActivity.Builder().setAccount(likesAdapter?.data?.get(position)?.user?.id)
                        .build(this@DynamicDetailActivity)
                )
            }


        })
        rcLikes.adapter = likesAdapter

        // Loads the first likes page now that likesAdapter exists.
        getLikesDatas()

        // 评论删除刷新
        RxBus2.getInstance().toObservable(NearbyCommentDeleteEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NearbyCommentDeleteObserver(this, this))
        return v
    }

    private var since_id_like: Long = 0

    // Requests 20 likes starting at since_id_like. With a cursor of 0 the result replaces the
    // list, and otherwise it is appended. An empty page hides the row and, only on the first page,
    // clears the list.
    private fun getLikesDatas() {

        getIPost().getLikes(mfeed?.id ?: 0L, since_id_like, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ArrayList<LikeBean>>(this) {
                override fun onSuccess(result: ArrayList<LikeBean>) {
                    if (result.isNotEmpty()) {
                        if (since_id_like == 0L) {
                            likesAdapter?.setNewData(result)
                        } else {
                            likesAdapter?.addData(result)
                        }
                        ll_likes?.visibility = View.VISIBLE
                    } else {
                        if (since_id_like == 0L) {
                            likesAdapter?.setNewData(result)
                        }
                        ll_likes?.visibility = View.GONE
                    }

                }

            })


    }

    // Requests one page of this feed's comments after mSinceId. A cursor of 0 clears the list
    // first and ends the pull-down indicator, and every page updates the header's comment count
    // from result.count.
    internal fun getData() {
        getIPost().commentSearch("feed", mfeed?.id, 0, mSinceId, PAGE_COUNT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<CommentSlice>(this@DynamicDetailActivity) {
                override fun onSuccess(result: CommentSlice) {
                    if (mSinceId == 0L) {
                        comments.clear()
                        rc.setTopRefresh(false)
                    }
                    headItem?.setComments(result.count)

                    // A non-empty page moves the cursor to its last comment id. Load-more is
                    // enabled only for a full page: 10 comments leave it on and 7 turn it off.
                    if ((result.comments?.size ?: 0) > 0) {
                        myAdapter?.bottomRefreshView?.let {
                            it.setShow(true)
                        }
                        mSinceId = result.comments[result.comments.size - 1].id
                        comments.addAll(result.toComments("",0))
                        if ((result.comments?.size ?: 0) < PAGE_COUNT) {
                            rc.setBottomRefresh(false)
                        } else {
                            rc.setBottomRefresh(true)
                        }
                    } else {
                        // An empty page turns off load-more and hides the bottom loading view.
                        rc.setBottomRefresh(false)
                        myAdapter?.bottomRefreshView?.let {
                            it.setShow(false)
                        }
                    }
                    myAdapter?.notifyDataSetChanged()

                    // The jump search scans every comment loaded so far, not only the new page. If
                    // the comment is not found, a short page means no pages are left, so it shows
                    // the deleted-comment toast; a full page emits on getDataEmitter to fetch the
                    // next page, from the cursor set above.
                    if(jumpCommentId > 0L) {
                        var isLoad = false
                        for ((index, data) in comments.withIndex()) {
                            if (data.id == jumpCommentId) {

                                // 开始查找并跳转
                                jumpCommentId = 0L
                                autoOpenKeyboard(index, data)
                                isLoad = true
                                break
                            }
                        }

                        if (!isLoad) {
                            if ((result.comments?.size ?: 0) < PAGE_COUNT) {
                                // 说明评论已经被删除，不再请求更多
                                IToast.show(
                                    this@DynamicDetailActivity,
                                    getString(R.string.App_CommentIsDeleted)
                                )
                            } else {
                                // 加载更多评论
                                getDataEmitter?.onNext(1)
                            }
                        }
                    }
                }
            })
    }

    // Prepares a reply to the found comment, like a tap on its body, and stores it as the reply
    // target. After 100 ms it scrolls to index + 1, because the header view sits before the
    // comments in the adapter.
    private fun autoOpenKeyboard(index: Int, comment: Comment) {
        nearby_comment_et?.hint =
            String.format(R.string.Nearby_CommentRepleHint.toText(), comment.user?.name ?: "")
        nearby_comment_et?.setFocusable(true)
        nearby_comment_et?.setFocusableInTouchMode(true)
        nearby_comment_et?.requestFocus()

        curParentComment = comment.id

        //强制性弹出输入法
        val imm =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(nearby_comment_et, 0)
        emojiViewController?.dismiss()

        rc?.postDelayed(Runnable {
            smoothScroller!!.setTargetPosition(index + 1)
            rc?.recyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
        }, 100)
    }

    // Users who are not logged in get a toast. Otherwise the options dialog opens for this feed
    // with the caller's list position.
    private fun showMore(feed: Feed) {
        if (UserManager.getInstance().loginState == UserManager.LoginState.UNLOGIN) {
            IToast.show(this, getString(R.string.Login_NeedLogin))
        } else {
            val activity = getActivity(this) as BaseActivity
            moreDialog = MoreDialog(activity, feed,
                position,
                MoreDialog.State.near,
                object : MoreDialog.MoreListener {
                    override fun onReportClick() {
                        this@DynamicDetailActivity.showReportDialog(
                            "feed",
                            feed.user_id, feed.id
                        )
                    }

                    // Deleting finishes this screen and posts a delete event carrying position,
                    // isNear, isAtten and the feed id, but only when position is 0 or more.
                    override fun onDelete(positio: Int?) {
                        if (this@DynamicDetailActivity.position >= 0) {
                            finish()
                            RxBus2.getInstance().post(
                                FeedStateBusBean(
                                    this@DynamicDetailActivity.position,
                                    isNear,
                                    true
                                ).apply { feedId = feed.id }
                                    .setisAtten(isAtten)
                            )
                        }
                        // 删除之后发消息
                    }

                    // Unliking posts an event with the UNLINK action and the feed id, then
                    // finishes; it too needs a position of 0 or more.
                    override fun onUnLike(positio: Int?) {
                        if (this@DynamicDetailActivity.position >= 0) {
                            RxBus2.getInstance().post(
                                FeedStateBusBean(
                                    this@DynamicDetailActivity.position,
                                    isNear,
                                    true
                                ).apply {
                                    setAction(FeedStateBusBean.Action.UNLINK)
                                    feedId = feed.id
                                }
                            )
                            finish()
                        }
                    }

                })
        }
    }

    var confirmDialog: Dialog? = null

    // Dismisses any open long-press sheet first, ignoring exceptions, so only one sheet is ever
    // referenced, then opens a new bottom sheet for this comment.
    private fun showLongAction(comment: Comment) {

        if (dialog != null) {
            dialog?.let {
                try {
                    DialogUtilKt.tryDismiss(it)
                } catch (e: Exception) {
                }
            }
            dialog = null
        }
        dialog = DialogUtil.showBottomDialog(
            this,
            R.layout.dialog_comment_long_press,
            ShowLongActionInitializer(
                this,
                comment
            )
        )
        dialog?.setCancelable(true)
    }

    /**
     * 去举报
     */
    fun showReportDialog(type: String, curUserId: String, mid: Long) {
        // Opens the report screen with the reported user, the scene type and the item id.
        startActivity(
            ReportActivity.Builder().setAccount(curUserId).setScene(type).setSceneId(mid)
                .build(this@DynamicDetailActivity)
        )
    }

    // A first back press only closes an open emoji panel; the next one leaves the screen.
    override fun monBackPressed() {
        if (emojiViewController != null) {
            emojiViewController?.dismiss()
            emojiViewController = null

            return
        }

        super.monBackPressed()
    }


    // On each ACTION_DOWN the keyboard is hidden when KeyBoardUtil decides the touch requires it.
    // Any Throwable during dispatch is logged, and the event is reported as not handled.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                //获取当前获得焦点的View
                val v = currentFocus
                if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {
                    KeyBoardUtil.HideKeyboard(v)
                }
            }
            return super.dispatchTouchEvent(ev)
        }catch (t:Throwable)
        {
            LogUtil.e("cue","BaseActivity.dispatchTouchEvent 164 : ${t.message}")
            return false
        }
    }
    // Closes the emoji panel whenever the screen pauses.
    override fun monPause() {
        super.monPause()
        if (emojiViewController != null) {
            emojiViewController?.dismiss()
            emojiViewController = null
        }
    }
}


/**
 * Sets up the long-press sheet for one comment, showing the delete entry only when judgeIsAdmin
 * allows it for this comment. Delete opens a confirm dialog whose second callback dismisses the
 * sheet and clears context.dialog; cancel does the same directly.
 */
class LongActionInit(val context: DynamicDetailActivity, val comment: Comment) : InitView {
    override fun initView(view: View) {
        view.findViewById<LinearLayout>(R.id.top).setVisibility(View.VISIBLE)
        view.findViewById<LinearLayout>(R.id.confirm).setVisibility(View.VISIBLE)
        view.findViewById<LinearLayout>(R.id.container).setVisibility(View.VISIBLE);
        val canDelete = UserManager.getInstance().judgeIsAdmin(comment)

        val delete = view.findViewById<TextView>(R.id.delete)
        if (canDelete) {
            delete.visibility = View.VISIBLE
        }
        delete.setOnClickListener {
            context.showConfirmDialog(R.mipmap.warning, R.string.tip_delete_comment, {
            }, {
                context.dialog?.let { DialogUtilKt.tryDismiss(it) }
                context.dialog = null
            })
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { _ ->
            context.dialog?.let { DialogUtilKt.tryDismiss(it) }
            context.dialog = null
        }

    }
}
