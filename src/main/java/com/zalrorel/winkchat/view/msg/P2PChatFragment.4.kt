package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.res.Resources
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.event.SoftKeyBoardListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.addOnKeyBoardShowListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class P2PChatFragment : NewBaseFragment(), OnUpAndDownListener, OnLongClickListener {

    //region******************************************_/Mark Const_*************************************************

    var dialog: Dialog? = null

    private lateinit var keyBoardListener: SoftKeyBoardListener

    /**
     * Time anchor for paging older messages in down().
     */
    private var msgStartTime = 0L

    //emoji和其他面板展开的高度
    private val dp216 = (216 * Resources.getSystem().displayMetrics.density).toInt()

    private var vHeight = 0

    private var sessionId = ""

    private val sessionType = SessionTypeEnum.P2P


    /**
     * Page size for history queries. It is also the count that marks a page as full.
     */
    val queryNum = 20

    //endregion

    //region******************************************_/Observer_*************************************************

    private var statusObserver: Observer<IMMessage>? = null//消息状态变化观察者

    private var revokeMessageObserver: Observer<RevokeMsgNotification>? = null

    //endregion

    //region******************************************_/ExtendInfo:CP邀请消息_*************************************************

    private fun dealCpClick(msg: Msg) {
        val customData = msg.customData
        // Throws ClassCastException if customData is not a CPInviteAttachment. A null data returns
        // without any request.
        val data = (customData as CPInviteAttachment).data ?: return
        iPost.getCpMsgState(data.from_id, data.proposal_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CpMsgStateObserver(this, data, msg, this))
    }


    //endregion

    //region******************************************_/UI操作_*************************************************


    private fun addViewListener() {
        val isGetHeight = Ref.IntRef()

        requireView().findViewById<EditText>(R.id.chat_input).addTextChangedListener(TextChangeListener(this, isGetHeight))


        requireView().findViewById<EditText>(R.id.chat_input).setOnEditorActionListener(EditorActionListener(this))
        keyBoardListener = SoftKeyBoardListener(activity!!, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

            override fun keyBoardShow(height: Int) {
                // Keyboard events can outlive the view. The isAlive check keeps requireView() from
                // throwing.
                if (!isAlive) {
                    return
                }
                requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollToPosition(
                        adapter.itemCount - 1)
                requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.requestLayout()
            }

            override fun keyBoardHide(height: Int) {}
        })

        //返回和发送消息
        requireView().findViewById<TextView>(R.id.sendBtn).setOnClickListener(SendClickListener(requireView().findViewById<TextView>(R.id.sendBtn), 500, 500, this))
        requireView().findViewById<ImageView>(R.id.navi_back).setOnClickListener(BackClickListener(requireView().findViewById<ImageView>(R.id.navi_back), 500, 500, this))
        val titleView: View = findViewById(R.id.title)
        titleView.setOnClickListener(TitleClickListener(titleView, 500, 500, this))

        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.setOnTouchListener(
                object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            KeyBoardUtil.HideKeyboard(requireView().findViewById<EditText>(R.id.chat_input))

                            // A height above zero is the only "panel open" test. A panel still
                            // mid-close also counts as open.
                            if (requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                                requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
                                closeEmoji()
                            }
                            if (requireView().findViewById<RecyclerView>(R.id.rvOther).height > 0) {
                                closeOther()
                            }
                        }
                        // Returning false leaves the touch unconsumed, so the list still scrolls
                        // while the keyboard and panels close.
                        return false
                    }
                })
        requireView().findViewById<ImageView>(R.id.right_content).setOnClickListener(RightContentClickListener(requireView().findViewById<ImageView>(R.id.right_content), 500, 500, this))


        //emoji和消息列表高度的平衡
        (activity as? BaseActivity)?.let { activity ->
            //region******************************************_/创建Emoji面板_*************************************************

            requireView().findViewById<FrameLayout>(R.id.flEmoji).addView(EmojiSelectDialog.createEmojiView(activity,
                requireView().findViewById<EditText>(R.id.chat_input),
                { doSendImage(it.url, it.emid) }, { requireView().findViewById<TextView>(R.id.sendBtn).performClick() }))

            //endregion

            //键盘弹出时收起emoji和其他面板
            activity.addOnKeyBoardShowListener { keyBoardShow, _ ->
                if (keyBoardShow) {
                    if (requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                        requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
                        closeEmoji()
                    }
                    if (requireView().findViewById<RecyclerView>(R.id.rvOther).height > 0) {
                        closeOther()
                    }
                }
            }
        }


        // Runs once, 10 ms after setup, while vHeight is still 0. It swaps the list's weight
        // sizing for its measured pixel height, so later layout changes don't re-split the space
        // by weight.
        post(this, 10) {
            if (vHeight == 0 && isAlive) {
                val layoutP =
                    requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams as LinearLayout.LayoutParams
                layoutP.weight = 0f
                vHeight = requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
                layoutP.height = vHeight
                requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams = layoutP
            }
        }


        requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setOnClickListener(EmojiClickListener(requireView().findViewById<ImageView>(R.id.ivP2pEmoji), 500, 500, this))

        requireView().findViewById<ImageView>(R.id.ivOther).setOnClickListener(OtherClickListener(requireView().findViewById<ImageView>(R.id.ivOther), 500, 500, this))
    }


    /**
     * Back first closes whichever panel is open and consumes the press. The emoji panel is checked
     * first, so only one closes per press. Only with both closed does back go to the base class.
     */
    override fun onMyBackPressed(activity: BaseActivity): Boolean {
        if (requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
            requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
            closeEmoji()
            return true
        }
        if (requireView().findViewById<RecyclerView>(R.id.rvOther).height > 0) {
            closeOther()
            return true
        }
        return super.onMyBackPressed(activity)
    }


    fun closeOther() {
        // Always animates from the full dp216 height, even if the panel is only partly open. At
        // density 3 that is 648 px down to 0 over 300 ms.
        val animator = ValueAnimator.ofInt(dp216, 0)
        animator.setDuration(300)
            .addUpdateListener(CloseOtherUpdateListener(300, null, this))
        animator.setListener(null).start()
    }

    private fun closeEmoji() {
        val animator = ValueAnimator.ofInt(dp216, 0)
        animator.setDuration(300)
            .addUpdateListener(CloseEmojiUpdateListener(300, null, this))
        animator.setListener(null).start()
    }

    /**
     * Observers are unregistered by passing false with the same instances that were registered.
     * The keyboard listener is destroyed before the base teardown runs.
     */
    override fun monDestroyView() {
        keyBoardListener.destroy()
        DialogGiftCenterShow.clearPlay()
        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(revokeMessageObserver, false)
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(statusObserver, false)
        super.monDestroyView()
    }

    //endregion

    //region******************************************_/Mark:上拉下拉加载更多_*************************************************

    override fun down() {
        // Clears the top-refresh flag before the query, whatever the result turns out to be.
        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).topRefresh = false
        // The empty message only serves as an anchor at msgStartTime. QUERY_OLD returns messages
        // older than that moment.
        val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, msgStartTime)
        NIMClient.getService<MsgService>(MsgService::class.java)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, queryNum, false)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, messages: List<IMMessage>?, tr: Throwable?) {
                        // The callback can arrive after the view is gone. requireView() would
                        // throw then, so it bails out first.
                        if (!isAlive) {
                            return
                        }
                        // A page with a size other than queryNum means no older history is left,
                        // so pull-to-refresh is turned off. A full page of 20 leaves it on, even
                        // if it was the last one.
                        if (messages.nullSize() != queryNum) {
                            requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).refreshLayout.isEnabled = false
                        }
                        // Only non-empty pages are merged. Null or empty results still reach the
                        // check above, which disables refresh.
                        if (null != messages && messages.size > 0) {
                            updateMessageList(messages, true)
                        }
                    }
                })
    }

    //endregion
}
