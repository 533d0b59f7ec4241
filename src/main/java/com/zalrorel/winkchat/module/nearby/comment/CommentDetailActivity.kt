/*
 * Shows the replies under one comment of a nearby feed, pages them in, posts new replies and
 * offers a long-press menu to report, copy or delete a comment. The activity reads the feed id,
 * feed owner and head comment from the intent, shows the head comment as a list header, and loads
 * replies through getCommentDatas with mSinceId as the paging cursor. Taps and long presses come
 * back from CommentDetailHolder through the listener interfaces this class implements. When a jump
 * comment id is given, pages keep loading through getDataEmitter until that reply is found or the
 * list runs out. Sending, deleting and reloading all reset mSinceId to 0 so the next load replaces
 * the list.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.NearbyCommentDeleteEvent
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.emoji.EmojiViewController
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.model.beans.CommentSlice
import com.zalrorel.winkchat.model.beans.nearby.CommentRefresh
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.module.nearby.apply.TopSmoothScroller
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogReportList
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.toast.IToast
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_comment_detail.*

class CommentDetailActivity : BaseActivity(), OnUpAndDownListener, OnLongClickListener,
    OnBindingItemClickListener {
    // Intent extra keys read in monCreate and monNewIntent; JUMP_COMMENT and feed_details are only
    // read in monCreate.
    companion object {
        @JvmStatic
        val FEED_ID = "FEED_ID"
        @JvmStatic
        val COMMENT = "COMMENT"
        @JvmStatic
        val FEED_USER = "FEED_USER"
        @JvmStatic
        val JUMP_COMMENT = "jump_comment"
        @JvmStatic
        val feed_details = "feed_details"
    }
    var feedId = 0L
    var feedUser: String = ""
    // Head comment whose replies are listed; when it is null no header is added and loaded pages
    // are not appended to the list.
    var curComment: Comment? = null
    // Parent id sent with a new comment: starts as the head comment's id and is switched to a
    // reply's id when that reply is tapped or jumped to.
    private var curParentComment: Long? = 0L
    // Paging cursor: 0 means "first page, replace the list"; after each non-empty page it holds
    // the id of the last reply received.
    var mSinceId: Long = 0
    // Page size; a page shorter than this is taken as the last one.
    private val PAGE_COUNT = 10
    private val comments: MutableList<Comment> = mutableListOf()
    var myAdapter: MyAdapter? = null
    // Id of a reply to scroll to and answer once it is loaded; reset to 0 when found, so the
    // search runs only once.
    private var jumpCommentId = 0L
    private var smoothScroller: TopSmoothScroller?= null
    // Set synchronously when the observable in monCreate is subscribed; each onNext on it calls
    // getCommentDatas again to fetch the next page.
    private var getDataEmitter:ObservableEmitter<Int>?= null
    // Non-null only while the emoji panel is open; the icon toggle uses null to decide whether to
    // open or close it.
    var emojiDialog: EmojiViewController? = null

    /****************举报的监听事件*start*****************/
    var dialog: AlertDialog? = null
    var confirmDialog: Dialog? = null
    // Reused between reports in showReportDialog and dropped by reportReplyListener once the
    // request answers, so the next report builds a fresh one.
    internal var repostListener: RepostCallbackListener? = null
    private val reportReplyListener: RepostCallbackListener.ReportReplyListener =
        object : RepostCallbackListener.ReportReplyListener {
            override fun onReportReply() {
                repostListener = null
            }

            override fun onReportError() {
                repostListener = null
            }
        }
    // Bottom pull: loads the page after mSinceId.
    override fun up() {
        getCommentDatas()
    }

    // Top pull: resets the cursor so the reply list is replaced.
    override fun down() {
        findViewById<LTRecyclerView>(R.id.rc).topRefresh = true
        mSinceId = 0
        getCommentDatas()
    }

    // Position -1 comes from the header holder (see initHeadView), so it maps to the head comment
    // instead of an index into comments.
    override fun onLongClick(view: View?, postion: Int, x: Float, y: Float) {
        val comment = if(postion>=0) comments[postion] else curComment
        comment?.run {
            when(view?.id) {
                R.id.feed_content_layout,R.id.comment_content -> {
                    if(UserManager.getInstance().judgeLoginAndShowDialog(this@CommentDetailActivity).first != UserManager.LoginState.LOGINED) {
                        return
                    }
                    showLongAction(this)
                }
            }
        }
    }

    // Tapping a reply points the input at it: the hint names its author, the keyboard opens and
    // curParentComment takes its id so the next send answers that reply.
    override fun onClicked(view: View?, data: Any?) {
        data as Comment
        when(view?.id) {
            R.id.feed_content_layout -> {
                if(UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) {
                    return
                }
                nearby_comment_et.hint = String.format(R.string.Nearby_CommentRepleHint.toText(),data.user?.name?:"")
                nearby_comment_et.setFocusable(true);
                nearby_comment_et.setFocusableInTouchMode(true);
                nearby_comment_et.requestFocus();
                curParentComment = data.id
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(nearby_comment_et, 0)
                comment_detail_layout.requestLayout()
                // Closes the emoji panel so it does not sit under the soft keyboard.
                emojiDialog?.dismiss()
                emojiDialog = null
            }
        }
    }

    // Key built from the class name plus the feed id, so pages for different feeds give different
    // values.
    override fun getActivityHash(): String {
        return this.javaClass.name+feedId
    }
    override fun monCreate(savedInstanceState: Bundle?) {
        // Finishes the earlier CommentDetailActivity pages: this one is already on AppManager's
        // stack (BaseActivity.onCreate), so it is taken off it for the call.
        AppManager.getAppManager().removeActivity(this)
        AppManager.getAppManager().finishActivity(CommentDetailActivity::class.java)
        AppManager.getAppManager().addActivity(this)
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.CommentDetailTitle)
        // A missing feed id reads as 0, and a missing owner as an empty string.
        feedId = intent.getLongExtra(FEED_ID,0)
        feedUser = intent.getStringExtra(FEED_USER)?:""
        curComment = intent.getSerializableExtra(COMMENT) as Comment?
        jumpCommentId = intent.getLongExtra(JUMP_COMMENT,0)
        // Only when a reply must be jumped to is the paging emitter set up and the "open feed"
        // button shown.
        if(jumpCommentId>0) {
            // Observable.create runs subscribe at once when subscribed below, so getDataEmitter is
            // ready before the first getCommentDatas call later in this method.
            Observable.create(object :ObservableOnSubscribe<Int>{
                override fun subscribe(emitter: ObservableEmitter<Int>) {
                    getDataEmitter = emitter
                }
            }).subscribe(object :Consumer<Int>{
                override fun accept(t: Int?) {
                     getCommentDatas()
                }
            })
            smoothScroller = TopSmoothScroller(this)

            val feed = intent.getSerializableExtra( feed_details) as Feed?
            if(feed!=null){
                tvRight.visibility = View.VISIBLE
                tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                // Feed type 2 gets the sign-up label; any other type gets the generic feed label.
                // Either way the click opens DynamicDetailActivity with the feed under "data".
                tvRight.text = getString(if (feed?.type == 2) R.string.Dynamic_CheckSignUp else R.string.Dynamic_CheckDynamic)
                tvRight.click(500) {
                    val intent = Intent(this, DynamicDetailActivity::class.java)
                    intent.putExtra("data", feed as java.io.Serializable)
                    startActivity(intent)
                }
            }
        }

        // Replies go to the head comment by default; with no head comment the parent is 0.
        curParentComment = curComment?.id?:0
        myAdapter = MyAdapter(this,comments,this,this)
        if(curComment!=null) {
            myAdapter?.addHeadView(initHeadView())
        }

        rc.setAdapter(myAdapter!!)
        rc.onUpAndDownListener = this
        // Bottom loading stays off until a full page comes back.
        rc.bottomRefresh = false
        // Toggles the emoji panel; each branch leaves emojiDialog null when the panel is closed.
        ivEmoji.click(500) {
            if(UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) {
                return@click
            }
            if(emojiDialog == null) {
                ivEmoji.setImageResource(R.mipmap.icon_emoji_s)
                // The first lambda runs when the panel closes itself and restores the closed-state
                // icon; the second is the panel's send action, which sends only when the input is
                // not empty.
                emojiDialog = EmojiSelectDialog.createAndShows(nearby_comment_et, bottom_view,this,{
                    emojiDialog = null
                    ivEmoji.setImageResource(R.mipmap.icon_emoji_u)
                }) {
                    if(UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) {
                        return@createAndShows
                    }
                    if(nearby_comment_et.text.toString()!="") {
                        sendCommentFun()
                        emojiDialog?.dismiss()
                        emojiDialog = null
                    }

                }
            }else {
                emojiDialog?.dismiss()
                emojiDialog = null
            }
        }
        // Prompt for login as soon as the input gains focus
        nearby_comment_et.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus) {
                    if(UserManager.getInstance().judgeLoginAndShowDialog(this@CommentDetailActivity).first != UserManager.LoginState.LOGINED) {
                        return
                    }
                }
            }
        })
        // The send button is shown only while the input holds text.
        nearby_comment_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()){
                    sendBtn.visibility = View.VISIBLE
                }else{
                    sendBtn.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        sendBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(UserManager.getInstance().judgeLoginAndShowDialog(this@CommentDetailActivity).first != UserManager.LoginState.LOGINED) {
                    return
                }

                if(nearby_comment_et.text.toString()!="") {
                    sendCommentFun()
                    emojiDialog?.dismiss()
                    emojiDialog = null
                }
            }

        })
        // First load of the replies; with a jump id set, the search starts from this page.
        getCommentDatas()

        ivBack.click(1000) {
            finish()
        }
    }


    // The header holder gets position -1, which onLongClick reads as "the head comment"; it must
    // only be called when curComment is set.
    private fun initHeadView(): View {
        val headView = LayoutInflater.from(this).inflate(R.layout.comment_detail_head_item,null,false)
        val holder = CommentDetailHolder(this,headView,this,this)
        holder.setData(curComment!!,-1)
        return headView
    }

    // Reuses this page for another comment: clears the list and cursor and reloads, but only when
    // the new intent carries a head comment.
    override fun monNewIntent(intent: Intent?) {
        super.monNewIntent(intent)
        intent?.run {
            feedId = getLongExtra(FEED_ID,0L)
            curComment = getSerializableExtra(COMMENT) as Comment?
            curParentComment = curComment?.id?:0
            mSinceId = 0
            feedUser = getStringExtra(FEED_USER)?:""
            comments.clear()
            if(curComment!=null){
                getCommentDatas()
            }
        }
    }


    // Fetches one page of replies after mSinceId for the head comment, on the io scheduler, and
    // handles the result on the main thread.
    fun getCommentDatas() {
        getIPost().commentSearch("feed",feedId,curComment?.id,mSinceId,PAGE_COUNT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<CommentSlice>(this) {
                override fun onSuccess(result: CommentSlice) {
                    // A cursor of 0 means a fresh load, so the old list is dropped and the top
                    // refresh indicator stopped.
                    if(mSinceId==0L) {
                        comments.clear()
                        findViewById<LTRecyclerView>(R.id.rc).topRefresh = false
                    }
                    curComment?.run {
                        // The server's total reply count is stored on the head comment;
                        // sendCommentFun adds one to it after a send.
                        child_count = result.count
                    }
                    if(result.comments?.size?:0>0) {
                        // The cursor moves to the last reply of this page, so the next up()
                        // continues after it.
                        mSinceId = result.comments[result.comments.size - 1].id!!
                        curComment?.run {
                            // toComments builds list items from the slice using the head comment's
                            // user id and id.
                            comments.addAll(result.toComments(user_id,id))
                        }
                        // Example: with PAGE_COUNT 10, a page of 10 leaves bottom loading on,
                        // while a page of 7 turns it off.
                        if(result.comments?.size?:0<PAGE_COUNT) {
                            rc.bottomRefresh = false
                        }else {
                            rc.bottomRefresh = true
                        }
                    }else {
                        rc.bottomRefresh = false
                    }
                    myAdapter?.notifyDataSetChanged()
                    // Looks for the jump target in everything loaded so far, since each page is
                    // appended to comments.
                    if(jumpCommentId>0) {
                        var isInList = false
                        comments.forEachIndexed{ index,it ->
                            if(it.id == jumpCommentId) {
                                isInList = true
                                jumpCommentId = 0
                                autoOpenKeyboard(index,it)
                                // Leaves onSuccess as soon as the target is found, ending the
                                // loop.
                                return@onSuccess
                            }
                        }
                        if(!isInList) {
                            // A short page means no more replies exist, so the target is reported
                            // as deleted; a full page requests the next page through the emitter,
                            // which lands back here.
                            if(result.comments?.size?:0 < PAGE_COUNT)
                                showToast(R.string.App_CommentIsDeleted)
                            else getDataEmitter?.onNext(1)
                        }
                    }
                }
            })
    }

    // Does what a tap on a reply does, then scrolls the reply to the top.
    private fun  autoOpenKeyboard(index:Int, comment: Comment){
        nearby_comment_et.hint = String.format(R.string.Nearby_CommentRepleHint.toText(),comment.user?.name?:"")
        nearby_comment_et.setFocusable(true);
        nearby_comment_et.setFocusableInTouchMode(true);
        nearby_comment_et.requestFocus();
        curParentComment = comment.id
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(nearby_comment_et, 0)
        comment_detail_layout.requestLayout()
        // The scroll runs 100 ms later, after the keyboard and layout requests above have been
        // queued.
        comment_detail_layout.postDelayed(object :Runnable{
            override fun run() {
                // The target is index + 1 because the head view sits above the first reply in the
                // list.
                smoothScroller!!.setTargetPosition(index+1)
                findViewById<LTRecyclerView>(R.id.rc)?.recyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
            }

        },100L)

    }
    // Posts the input text as a reply to curParentComment, with the loading dialog shown until the
    // request completes.
    fun sendCommentFun(){
        if(nearby_comment_et.text.toString()!="") {
            showLoading(this)
            getIPost().commentCreate("feed",feedId,curParentComment,nearby_comment_et.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    override fun onSuccess(result: Boolean) {
                        // On a true result the input is cleared, the keyboard hidden and the list
                        // reloaded from the first page.
                        if (result) {
                            nearby_comment_et.setText("")
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(nearby_comment_et.windowToken, 0)
                            comment_detail_layout.requestLayout()
                            var refresh = CommentRefresh()
                            refresh?.feedId = feedId
                            // Example: a head comment with child_count 4 posts a refresh event
                            // with count 5 for this feed; with no head comment the count is 1.
                            refresh?.count = (curComment?.child_count ?: 0) + 1
                            RxBus2.getInstance().post(refresh)
                            mSinceId = 0
                            getCommentDatas()
                        }
                        // Set in every outcome; a successful reload turns it back on if the first
                        // page is full.
                        rc.bottomRefresh = false
                    }

                    // Hides the loading dialog when the request completes.
                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
        }
    }
    // Opens the bottom action menu for one comment, closing any menu still open first so only one
    // exists.
    private fun showLongAction(comment: Comment) {
        if (dialog != null) {
            try {
                dialog?.tryDismiss()
            } catch (e: Exception) {
            }
            dialog = null
        }
        dialog = DialogUtil.showBottomDialog(this,
            R.layout.dialog_comment_long_press,object : InitView {
                override fun initView(dialog_view: View) {
                    (dialog_view.findViewById(R.id.select_from_cancel) as TextView).setOnClickListener {
                            dialog?.tryDismiss()
                            dialog = null
                    }
                    (dialog_view.findViewById(R.id.select_from_inform) as TextView).setOnClickListener {
                            dialog?.tryDismiss()
                            dialog = null
                            // Opens the report screen for the comment's author, scene "comment"
                            // and the comment's id.
                            startActivity(ReportActivity.Builder().setAccount(comment.user_id).setScene("comment").setSceneId(comment!!.id!!).build(this@CommentDetailActivity))
                    }
                    (dialog_view.findViewById(R.id.select_from_copy) as TextView).setOnClickListener {
                            dialog?.tryDismiss()
                            dialog = null
                            val clipboardManager: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboardManager.text = comment?.content
                            IToast.show(this@CommentDetailActivity, R.string.Wd_copySucess.toText())
                    }
                    (dialog_view.findViewById(R.id.select_from_delete) as TextView).setOnClickListener {
                            dialog?.tryDismiss()
                            dialog = null
                            // Closes a delete confirmation left from an earlier press before
                            // building a new one.
                            if (confirmDialog != null) {
                                confirmDialog?.tryDismiss()
                            }
                            confirmDialog = DialogUtil.createIosDialog(this@CommentDetailActivity, null, getString(R.string.Comment_DeleteSubTitle), getString(R.string.Common_Cancel),
                                View.OnClickListener {
                                    if (confirmDialog != null) {
                                        confirmDialog?.tryDismiss()
                                    }
                                },getString(R.string.Common_Sure),
                                View.OnClickListener {
                                    if (confirmDialog != null) {
                                        confirmDialog?.tryDismiss()
                                    }
                                    getIPost().commentDelete(comment.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<Boolean>(this@CommentDetailActivity) {
                                            override fun onSuccess(result: Boolean) {
                                                // Tells other pages that a comment of this feed was
                                                // removed; the feed id is sent as an Int.
                                                RxBus2.getInstance().post(NearbyCommentDeleteEvent(feedId.toInt()))
                                                mSinceId = 0
                                                // Deleting a reply reloads the list; deleting the
                                                // head comment itself closes the page, since its
                                                // replies cannot be shown any more.
                                                if(comment.id!=curComment?.id?:0L){
                                                    getCommentDatas()
                                                }else {
                                                    finish()
                                                }
                                            }
                                        })
                                }, true, true, R.color.color_grey_999999, R.color.color_ff1185ff)
                            confirmDialog?.show()
                    }
                    (dialog_view.findViewById(R.id.select_from_title) as TextView).text = comment.user.name +":"+ comment.content
                    // With no user the id reads as an empty string.
                    var curUserId  = UserManager.getInstance()?.userId?:""
                    // The feed owner may delete any comment here; anyone else may delete only when
                    // they wrote the head comment or the pressed comment.
                    if (feedUser != curUserId) {
                        if (curComment?.user_id == curUserId || comment.user_id == curUserId) {
                            (dialog_view.findViewById(R.id.select_from_delete) as TextView).visibility = View.VISIBLE
                        } else {
                            (dialog_view.findViewById(R.id.select_from_delete) as TextView).visibility = View.GONE
                        }
                    } else {
                        (dialog_view.findViewById(R.id.select_from_delete) as TextView).visibility = View.VISIBLE
                    }
                    // Report is offered only for comments written by someone else.
                    if (comment.user_id != curUserId) {
                        (dialog_view.findViewById(R.id.select_from_inform) as TextView).visibility = View.VISIBLE
                    } else {
                        (dialog_view.findViewById(R.id.select_from_inform) as TextView).visibility = View.GONE
                    }
                }
            })
        dialog?.setCancelable(true)
    }
    // Shows the report reasons list and sends the picked reason for the given user and object,
    // keeping the shared repostListener up to date with this page and the picked reason.
    fun showReportDialog(type:String, curUserId:String, mid:Long?) {
        DialogReportList.show(this, object : DialogReportList.DialogReportListClickListener {
            override fun onDismiss() {
            }
            override fun onItemclick(reportId: Int) {
                 if(repostListener == null) {
                     repostListener = RepostCallbackListener()
                 }
                    repostListener?.curContent = this@CommentDetailActivity
                    repostListener?.curShutView = comment_detail_layout
                    repostListener?.curListener = reportReplyListener
                    repostListener?.curReportId = reportId
                    PostRequest.report(curUserId, reportId.toInt(), type, mid, repostListener as PostRequest.onCallbackListener)

            }
        })
    }


   // Binds the reply list to CommentDetailHolder; the head comment is not part of msgList but is
   // added as a head view.
   inner class MyAdapter(val context: Context,
        val msgList: MutableList<Comment>, val onItemClickListener: OnBindingItemClickListener,
        val onLongClickListener: OnLongClickListener): LtAdapter<CommentDetailHolder>() {
        override fun getLtItemCount(): Int {
            return msgList.size
        }

        override fun onLtBindViewHolder(holder: CommentDetailHolder, position: Int) {
            // Positions outside the list are skipped, so a stale position after the list changes
            // does not throw.
            if(msgList.size>position&&position>=0)
                holder.setData(msgList[position],position)
        }

        override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int): CommentDetailHolder {
            return CommentDetailHolder(
                context,
                LayoutInflater.from(parent.context).inflate(
                    R.layout.feed_comment_detail_item, parent, false
                ), onItemClickListener, onLongClickListener
            )
        }
    }

    // Layout whose views are reached through the synthetic properties used above.
    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }
}
