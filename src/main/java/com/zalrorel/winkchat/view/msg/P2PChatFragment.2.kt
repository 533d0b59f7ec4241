package com.zalrorel.winkchat.view.msg

import android.Manifest
import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.event.OnlineStateCode
import com.zalrorel.winkchat.event.OnlineStateEventConfig
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification

@SuppressLint("CheckResult", "NotifyDataSetChanged")
class P2PChatFragment :
    NewBaseFragment(), OnLongClickListener, OnUpAndDownListener {
    lateinit var adapter: P2PMessageAdaper

    /**
     * 联系人accountID
     */
    var sessionId: String = ""
    val msgList: MutableList<Msg> = mutableListOf()
    var messageList: MutableList<IMMessage> = mutableListOf()
    private val sessionType: SessionTypeEnum = SessionTypeEnum.P2P
    /**
     * Page size of every history query, also used to detect the last page.
     */
    val queryNum = 15
    /**
     * True only while the latest matching event reported OnlineStateCode.Online.
     */
    private var IS_ONLINES = false
    private var roomId = 0
    private var fromAudioPage = false
    private var statusObserver: Observer<IMMessage> = Observer { }
    private var revokeMessageObserver: Observer<RevokeMsgNotification> = Observer { }

    override fun initView(rootView: View) {
        super.initView(rootView)
        adapter = P2PMessageAdaper(
            context!!,
            msgList,
            object : OnBindingItemClickListener {
                override fun onClicked(view: View, o: Any?) {
                    if (o != null) {
                        addAdapterListion(view, o as Msg)
                    }
                }
            },
            this
        )

        NIMClient.getService(MsgService::class.java)
            .clearUnreadCount(sessionId, SessionTypeEnum.P2P)
        YxUtil.getInstance().refreshMsgNum()

        fromAudioPage = arguments?.getBoolean("from_audio_page", false) ?: false
        if (fromAudioPage) {
            // An empty listener makes the root clickable, so taps are consumed here instead of
            // reaching views underneath.
            rootView.setOnClickListener {}
            requireView().findViewById<FrameLayout>(R.id.title_fl)
                .setBackgroundResource(R.drawable.audio_msg_fragment_bg)
        }

        parseIntent()
        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView)
            .setOnUpAndDownListener(this)
        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).adapter = adapter
        requireView().findViewById<ImageView>(R.id.right_content).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.right_content)
            .setImageDrawable(resources.getDrawable(R.mipmap.icon_more3))
        val params = requireView().findViewById<ImageView>(R.id.right_content).layoutParams as RelativeLayout.LayoutParams
        // 12dp becomes whole pixels for this screen; at density 2.0 the top margin is 24px.
        params.topMargin =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12f,
                resources.displayMetrics
            ).toInt()
        requireView().findViewById<ImageView>(R.id.right_content).layoutParams = params
        (findViewById(R.id.title) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
            15F)

        if (roomId > 0) {
            rootView.findViewById<LinearLayout>(R.id.llAudioRoom).setShow(true)
            rootView.findViewById<ImageView>(R.id.ivGif).loadUrlNew(R.drawable.yinbo, false, null, -1)
            rootView.findViewById<LinearLayout>(R.id.llAudioRoom).clickSuspend {
                val activity = rootView.baseActivity
                PermissionsUtil.aRequestPermission(activity, arrayOf(Manifest.permission.RECORD_AUDIO))
                actionEvent2(activity, "info_voice_room")
                BaseAudioRoomActivity.msgID++
                RoomUtils.enterRoom(activity, roomId)
            }
        }

        addViewListener()

        // 注册消息状态监听
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(statusObserver, true)
        // 注册消息撤回监听
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeRevokeMessage(revokeMessageObserver, true)
        // Both lists are emptied before the first page is loaded, so a repeated initView does not
        // duplicate history.
        msgList.clear()
        messageList.clear()
        // The empty message stamped with the current time serves as the anchor, so QUERY_OLD
        // returns the newest queryNum messages before now.
        val anchor =
            MessageBuilder.createEmptyMessage(
                sessionId,
                sessionType,
                System.currentTimeMillis()
            )
        NIMClient.getService(MsgService::class.java)
            .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, queryNum, true)
            .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(code: Int, list: List<IMMessage>?, exception: Throwable?) {
                    // The query answers asynchronously; after the fragment is gone, requireView()
                    // would throw, so the result is dropped.
                    if (!isAlive()) return
                    // A page shorter than queryNum means the oldest stored message was reached, so
                    // pulling to load older history is switched off.
                    if (list.nullSize() != queryNum) {
                        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView)
                            .getRefreshLayout()
                            .setEnabled(false)
                    }
                    if (list?.isNotEmpty() == true) {
                        updateMessageList(list)
                    }
                }
            })
    }

    /**
     * Updates the peer's online flag from subscribed events; ignored once the fragment is no
     * longer alive.
     */
    fun onlineEventChanged(events: List<Event>) {
        if (!isAlive()) return
        if (events.isNotEmpty()) {
            for (i in events.indices) {
                val event: Event = events.get(i)
                // The config for client type 1 is tried first, and the one for client type 2 only
                // when that yields null.
                var config = OnlineStateEventConfig.parseConfig(
                    event.getConfigByClient(1),
                    1
                )
                if (config == null) {
                    config = OnlineStateEventConfig.parseConfig(
                        event.getConfigByClient(2),
                        2
                    )
                }
                if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
                    //发布方
                    val account: String = event.publisherAccount
                    // Only events published by the account of this session change the online flag,
                    // and only when a config was parsed.
                    if (config != null && account == sessionId) {
                        IS_ONLINES = config.onlineState == OnlineStateCode.Online
                        refreshViewUserInfo()
                    }
                }
            }
        }
    }

    /**
     * Appends pushed messages to the list, then refreshes the unread count.
     */
    fun incomingMessage(messages: MutableList<IMMessage>) {
        if (!isAlive()) return
        updateMessageList(messages)
        YxUtil.getInstance().refreshMsgNum()
    }

}
