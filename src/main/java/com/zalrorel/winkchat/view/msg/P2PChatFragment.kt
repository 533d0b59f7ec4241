/*
 * Runs a one-to-one chat screen on the NIM SDK. It loads local history, turns each IMMessage into
 * a Msg row for P2PMessageAdaper, sends text, image and gift messages, and reacts to send-status,
 * revoke and online-state events. Two lists run side by side: messageList holds every raw
 * IMMessage already taken in, and msgList holds the display rows, including local-only tip rows
 * with an empty uuid. updateMessageList is the main path that fills both and tracks msgStartTime
 * and msgEndTime for paging. initView wires the views, registers observers and loads the newest
 * page, and monDestroyView removes those observers.
 */
package com.zalrorel.winkchat.view.msg

import android.app.Dialog
import android.util.Log
import android.widget.PopupWindow
import com.zalrorel.winkchat.event.SoftKeyBoardListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.UserStatus
import com.zalrorel.winkchat.model.http.get
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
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
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.iwidget.P2PRecyclerView
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.emoji.PreviewEmojiActivity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FamilyBean
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.EmojiAttachment
import com.zalrorel.winkchat.model.extension.FamilyInviteAttachment
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.zalrorel.winkchat.model.extension.SystemLikedAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.JumpTargetUtils
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.zalrorel.winkchat.view.user.MyProfitActivity
import com.zalrorel.winkchat.view.user.ReceiveVipActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.MotionEvent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.addOnKeyBoardShowListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.setListener
import kotlin.jvm.internal.Ref
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.yes
import kotlinx.android.synthetic.main.fragment_p2p_chat.*
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.GiftReceiveAttachment
import com.zalrorel.winkchat.model.extension.MutualLikedAttachment
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.YxManager
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import android.widget.Toast
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.toText
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import java.io.File
import android.graphics.Rect
import com.zalrorel.winkchat.model.ShowPhoto
import com.zalrorel.winkchat.model.beans.DonatedCallback
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.SelectPhotoUtil
import com.zalrorel.winkchat.utils.alertDialog as sharedAlertDialog
import com.zalrorel.winkchat.utils.selectPhotoByPermissionsCameraAndSd
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toDimenInt
import kotlinx.android.synthetic.main.nim_message_activity.*

// Fragment that shows a one-to-one chat.
@SuppressLint("CheckResult", "NotifyDataSetChanged")
class P2PChatFragment : NewBaseFragment(), OnLongClickListener,
    OnUpAndDownListener {

    private var getChatUserInfoing = false
    // Starts from the "IS_CS" argument and is forced true by a true "cs" entry in the peer's IM
    // extension map. Any true value makes getIsService() true, which hides the more button in
    // showOrHideView.
    var IS_CS = false
    // Set from the "is_online" argument, where only the exact string "true" counts. When that
    // argument is absent, the userState request sets it instead. onlineEventChanged later
    // overwrites it from online-state events published by sessionId.
    private var IS_ONLINES = false
    // Picks the title color in refreshViewUserInfo and setUserEntityInfo. The shown code only ever
    // sets it to true, so once any profile source reports VIP it stays VIP for this fragment.
    private var IS_VIP = false
    private var IS_OFFICIAL = false
    // Whichever profile source answers last wins. parseIntent turns a value that isn't numeric
    // into 0, while setUserEntityInfo copies viplvl as it is.
    private var VIP_LVL = 0


    /**
     * 联系人accountID
     */
    var sessionId: String = ""
    // Filled from the "sessionName" argument, then overwritten by the IM profile name and by the
    // app profile name. It is used for the title, for push payloads and for the system-account
    // check in judgeSessionName.
    private var sessionName = ""
    // A value above 0 shows the audio-room bar in initView, and tapping that bar enters this room.
    private var roomId = 0
    // Read in initView. When true, the root swallows taps and the title bar gets the audio-page
    // background.
    private var fromAudioPage = false


    // The peer's IM profile. It is read from the local cache first and replaced by fetchUserInfo.
    // refreshViewUserInfo does nothing while it is null.
    private var userInfo: NimUserInfo? = null
    // Once set, addGiftTipMsg adds no more rows, so each fragment instance shows at most one gift
    // tip row.
    private var isShowGiftTip = false
    // Created in addViewListener, which runs from initView. monDestroyView calls destroy() on it,
    // so it must have been initialized by then.
    private lateinit var keyBoardListener: SoftKeyBoardListener


    // Display rows in oldest-first order. Adapter positions, curSelectIndex and the index
    // arguments of the translate, revoke and remove helpers all index into this list. Rows made by
    // addBlackTip and addGiftTipMsg have an empty uuid and no IMMessage.
    val msgList : MutableList<Msg> = mutableListOf()
    // Created first in initView, because the parseIntent callbacks, the observers and
    // notifyRunnable all touch it.
    lateinit var adapter: P2PMessageAdaper
    private var popupWindow: PopupWindow? = null


    // Raw messages already taken in, used for deduplication in isGetMsgIn, for the resend lookup
    // and for translation. An entry can exist without a row, for example an unsupported type, a
    // failed call, or a red packet with empty text.
    var messageList: MutableList<IMMessage> = mutableListOf()
    // Position of the last long-pressed row, set in onLongClick. -1 means nothing is selected yet.
    internal var curSelectIndex: Int = -1
    // Page size for history queries. When a page comes back with a different count,
    // pull-to-refresh is turned off because no older page is expected.
    val queryNum = 20

    private var repostListener: RepostCallbackListener? = null
    // A report reply and a report error both drop the held repostListener, so it lives only until
    // the first answer.
    private val reportReplyListener = object : com.zalrorel.winkchat.listener.RepostCallbackListener.ReportReplyListener {
        override fun onReportReply() {
            repostListener = null
        }

        override fun onReportError() {
            repostListener = null
        }
    }


    // Earliest message time seen so far, where 0 means none yet. down() uses it as the anchor for
    // the next older page.
    var msgStartTime = 0L
    // Latest message time seen so far. monResume queries from msgEndTime + 1, so the newest
    // message already shown is not asked for again.
    var msgEndTime = 0L

    var homeRedPackageDialog: HomeRedPackageDialog? = null
    val sessionType = SessionTypeEnum.P2P

    internal var alertDialog: Dialog? = null
    // The resend confirmation dialog. It is kept in a field so both of its buttons can dismiss it.
    var dialog: Dialog? = null
    // Set in monPause and cleared in monResume after messages that arrived while the screen was
    // away have been fetched.
    var isReTurn = false
    var isFriend = false

    /**
     * Hands a gift picked in the gift panel, opened from the other panel, to startDonateGift.
     */
    val emoticonListener = P2PGiftListener(this)
    // List height in pixels, measured once in addViewListener. 0 means it has not been measured
    // yet.
    var vHeight = 0

    // Open height of the emoji and other panels, and the start value of both close animations.
    val dp216 = 216.dp().toInt()
    val dp26 = 26.dp().toInt()

    // A full adapter refresh posted through HandlerPool. Callers remove the pending copy before
    // posting a new one, so quick sends collapse into one refresh 3 s after the last of them. The
    // isAlive() check keeps it from touching a destroyed view.
    val notifyRunnable = Runnable {
        if (isAlive()) {
            adapter.notifyDataSetChanged()
        }
    }

    // Updates the send status of outgoing image messages
    private var statusObserver: Observer<IMMessage> = Observer { message ->
        if (message.direct == MsgDirectionEnum.In) {
            return@Observer
        }
        for (i in msgList.indices) {
            if (msgList[i].uuid == message.uuid) {
                if (message.msgType.value == MsgTypeEnum.image.value) {
                    msgList[i].msgStatus = message.status
                    adapter.notifyDataSetChanged()
                    return@Observer
                }
            }
        }
    }

    // Notifications whose revokeAccount differs from sessionId are ignored. A matching row is
    // turned into a tip in place rather than removed, so the positions of the other rows don't
    // shift. The adapter is refreshed even when no row matched.
    internal var revokeMessageObserver: Observer<RevokeMsgNotification> = Observer { notification ->
        if (notification == null) {
            return@Observer
        }
        if (notification.revokeAccount != sessionId) {
            return@Observer
        }
        val message = notification.message
        if (message != null) {
            for (i in msgList.indices) {
                if (msgList[i].uuid == message.uuid) {
                    revokeMsgListOfIndex(i, msgList[i].type == MsgDirectionEnum.Out)
                    break
                }
            }
        }
        adapter.notifyDataSetChanged()
    }


    // Reads the arguments before the profile, because sessionId must be set before any lookup. If
    // "sessionId" is missing, the host is asked to go back, but the method keeps running with the
    // current sessionId.
    private fun parseIntent() {
        val args = arguments
        if (args != null) {
            args.getString("sessionId")?.let {
                sessionId = it
            } ?: activity?.onBackPressed()
            roomId = args.getInt("roomId", 0)
            sessionName = args.getString("sessionName") ?: ""
            IS_CS = args.getBoolean("IS_CS", false)

            if (args.containsKey("is_online")) {
                IS_ONLINES = "true" == args.getString("is_online")
            } else {
                // Ask the server whether the user is online
                var uList: MutableList<String> = mutableListOf<String>()
                uList.add(sessionId)
                iPost.userState(uList.toJson()).enqueue(object : Callback<BaseBean<List<UserStatus>>> {
                    override fun onResponse(
                        call: Call<BaseBean<List<UserStatus>>>,
                        response: Response<BaseBean<List<UserStatus>>>
                    ) {
                        val result = response.body()
                        val data = result?.result?.filterNotNull()
                        if (result == null || data.isNullOrEmpty()) {
                            return
                        }
                        for (i in data.indices) {
                            if (data[i].user_id == sessionId) {
                                IS_ONLINES = data[i].isOnline
                                refreshViewUserInfo()
                                break
                            }
                        }
                    }

                    override fun onFailure(call: Call<BaseBean<List<UserStatus>>>, t: Throwable) {
                    }
                })
            }
        }

        // Synchronous read of the cached IM profile. The cs, vip and is_official entries are cast
        // to Boolean, so other value types throw. viplvl goes through toString, so 3 and "3" both
        // give 3 and "x" gives 0.
        userInfo = NIMClient.getService(UserService::class.java).getUserInfo(sessionId)
        userInfo?.let {
            sessionName = userInfo?.name ?: ""
            userInfo?.extensionMap?.let { map ->
                if (map.containsKey("cs")) {
                    if (map["cs"] as Boolean) {
                        IS_CS = true
                    }
                }
                if (map.containsKey("vip")) {
                    if (map["vip"] as Boolean) {
                        IS_VIP = true
                    }
                }
                if (map.containsKey("viplvl")) {
                    VIP_LVL = map["viplvl"]?.toString()?.toIntOrNull() ?: 0
                }
                if (map.containsKey("is_official")) {
                    if (map["is_official"] as Boolean) {
                        IS_OFFICIAL = true
                    }
                }
            }
            refreshViewUserInfo()
        }
        // When the IM profile is missing or has no avatar, the app server profile is loaded
        // instead and applied through setUserEntityInfo.
        if (isEmpty(userInfo?.avatar)) {
            iPost.rxGetUserInfo(
                sessionId,
                null
            ).get(this) {
                setUserEntityInfo(it)
            }
        }


        val accounts: MutableList<String> = mutableListOf()
        accounts.add(sessionId)
        // The remote fetch runs even when a cached profile existed, so a stale cache gets
        // replaced. It also calls showOrHideView, because the cs flag can change and hide the more
        // button.
        NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
            .setCallback(object : RequestCallback<List<NimUserInfo?>?> {
                override fun onSuccess(param: List<NimUserInfo?>?) {
                    if (!isAlive())
                        return
                    if (param != null) {
                        if (param.size > 0) {
                            userInfo = param[0]
                            sessionName = userInfo?.name ?: ""
                            userInfo?.extensionMap?.let { map ->
                                if (map.containsKey("cs")) {
                                    if (map["cs"] as Boolean) {
                                        IS_CS = true
                                    }
                                }
                                if (map.containsKey("vip")) {
                                    if (map["vip"] as Boolean) {
                                        IS_VIP = true
                                    }
                                }
                                if (map.containsKey("viplvl")) {
                                    VIP_LVL = map["viplvl"]?.toString()?.toIntOrNull() ?: 0
                                }
                                if (map.containsKey("is_official")) {
                                    if (map["is_official"] as Boolean) {
                                        IS_OFFICIAL = true
                                    }
                                }
                            }
                            refreshViewUserInfo()
                            showOrHideView()
                        }
                    }
                }

                override fun onFailed(code: Int) {
                    Log.d("SessionActivity", "onFailed: ${code}")
                }

                override fun onException(exception: Throwable) {

                }
            })

    }

    // Order matters here. The adapter comes first because parseIntent callbacks refresh it. Unread
    // counts are cleared before any message is read. Observers are registered before the first
    // history query, whose result is appended oldest-first.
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
            // An empty listener makes the root clickable, so taps on blank areas are consumed here
            // instead of reaching views behind the fragment.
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
            rootView.findViewById<ImageView>(R.id.ivGif).loadUrlNew(R.drawable.yinbo, false, "", -1)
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
        // Both lists are emptied before the first page, so a recreated view starts without rows
        // left over from before.
        msgList.clear()
        messageList.clear()
        // An empty message stamped with the current time is the anchor. QUERY_OLD with ascending
        // order returns up to queryNum messages older than now, oldest first.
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
                    if (!isAlive()) return
                    // A short page means all local history is already loaded, so pull-to-refresh
                    // is turned off.
                    if (list.nullSize() != queryNum) {
                        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView)
                            .refreshLayout
                            .setEnabled(false)
                    }
                    if (list?.isNotEmpty() == true) {
                        updateMessageList(list)
                    }
                }
            })
    }

    // Each event's config is parsed for client 1 first and for client 2 when that yields nothing.
    // Only online-state events published by sessionId with a parsed config change IS_ONLINES.
    fun onlineEventChanged(events: List<Event>) {
        if (!isAlive()) return
        if (events.isNotEmpty()) {
            for (i in events.indices) {
                val event: Event = events.get(i)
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
                    if (config != null && account == sessionId) {
                        IS_ONLINES = config.onlineState == OnlineStateCode.Online
                        refreshViewUserInfo()
                    }
                }
            }
        }
    }

    // Incoming messages go through updateMessageList, so duplicates and messages from other
    // sessions are dropped there, and then the unread badge is refreshed.
    fun incomingMessage(messages: MutableList<IMMessage>) {
        if (!isAlive()) return
        updateMessageList(messages)
        YxUtil.getInstance().refreshMsgNum()
    }

    /**
     * 单项监听
     */
    private fun addAdapterListion(v: View, msg: Msg) {
        // Dispatches on the id of the tapped view and casts customData to the attachment type that
        // view belongs to. A row whose data has a different type would throw ClassCastException.
        when (v.id) {
            R.id.left_text_layout ,R.id.right_text_layout -> {
                // Opens the profile of sessionId, not of the user inside the attachment. The
                // attachment user only needs to be non-null.
                if (msg.itemType.value == P2PItemType.likedinform.value) {
                    (msg.customData as SystemLikedAttachment).user?.let {
                        val builder = UserInfoActivity.Builder()
                                .setFromChat()
                                .setAccount(sessionId)
                        activity!!.startActivity(builder.build(this@P2PChatFragment.activity!!))
                        this@P2PChatFragment.activity!!.overridePendingTransition(
                                R.anim.activity_of_left,R.anim.activity_0__100)

                    }
                }
            }

            R.id.right_image, R.id.left_image -> openBrowseImg(msg.uuid)
            R.id.gift_tip_btn -> {
                val context: Context = activity!!
                context.startActivity(Intent(context, MyProfitActivity::class.java))
            }
            // A new gift animation is not started while one is still playing.
            R.id.left_donte_gift_img, R.id.right_donte_gift_img -> {
                val giftID = (msg.customData as GiftPresenterAttachment).giftID
                if (! DialogGiftCenterShow.isPlaying){
                    DialogGiftCenterShow.showSVGA(activity!!, giftID)
                }
            }
            R.id.text_msg_send_fail, R.id.img_msg_send_fail -> {
                // On confirm, the raw message is found by uuid and its "isFail" local extension is
                // removed. If the returned map still has "isBlack", the row is marked failed again
                // without sending. Otherwise the row shows sending and the message is resent with
                // isReSend true. Any error goes to CrashReport.
                dialog = DialogUtil.createIosDialog(activity!!, getString(R.string.EditProfile_AvatarErrorTitle),
                        getString(R.string.MessageItem_ResendMessage), getString(R.string.Common_Cancel),  {
                    dialog?.let { DialogUtilKt.tryDismiss(it) }
                }, getString(R.string.Common_Sure), {
                    dialog?.let { DialogUtilKt.tryDismiss(it) }

                    try {
                        for (i in messageList.indices) {
                            val iMMessage = messageList[i]
                            if (iMMessage.uuid == msg.uuid){

                                val remove = YxUtil.getInstance().removeMsgLocalExtension(iMMessage, "isFail")
                                for (j in msgList.indices) {
                                    if (msgList[j].uuid == iMMessage.uuid){
                                        msgList[j].msgStatus = MsgStatusEnum.sending
                                        break
                                    }
                                }


                                if (remove!=null&&remove.containsKey("isBlack")){
                                    for (j in msgList.indices) {
                                        if (msgList[j].uuid == iMMessage.uuid){
                                            msgList[j].msgStatus = MsgStatusEnum.fail
                                            break
                                        }
                                    }

                                    adapter.notifyDataSetChanged()
                                }else{
                                    adapter.notifyDataSetChanged()

                                    startSendMessage(iMMessage, true)
                                }
                                break
                            }
                        }
                    } catch (e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                }, true, true, R.color.main_color, R.color.main_color)
                dialog?.show()
            }
            R.id.msg_content ->{
                // Fills in the peer id and a sender flag before opening the VIP screen. The flag
                // is true for rows this user sent.
                val customData = msg.customData as GiveVipAttachment
                val vipGiveBean = customData.data
                vipGiveBean!!.userId = sessionId
                vipGiveBean.sender = msg.type == MsgDirectionEnum.Out
                val context: Context = activity!!
                context.startActivity(Intent(context, ReceiveVipActivity::class.java).apply {
                    putExtra(ReceiveVipActivity.GIVE_DATA, vipGiveBean as Parcelable)
                })
            }

            R.id.ivDiyEmoji -> {
                val context: Context = activity!!
                context.startActivity(Intent(context, PreviewEmojiActivity::class.java).apply {
                    putExtra("url", msg.thumb)
                    putExtra("id", (msg.customData as? EmojiAttachment)?.id)
                })
            }

            R.id.alert_msg_content -> {
                // A CP invite is checked against the server through dealCpClick. A break-up
                // request acts only on incoming rows. Once the local extension holds "already" the
                // user gets a toast. Otherwise a confirm dialog opens whose callbacks receive that
                // same key.
                if (msg.customData is CPInviteAttachment) {
                    // CP邀请
                    dealCpClick(msg)
                } else if (msg.customData is CPBreakUpAttachment) {
                    if( msg.type == MsgDirectionEnum.Out )
                        return
                    val localExtension= msg.imMsg.localExtension
                    if(localExtension!=null && localExtension.containsKey("already")) {
                        showCustomToast(getString(R.string.Chat_AlreadyDisposeThisMessage))
                        return
                    }
                    (msg.customData as? CPBreakUpAttachment)?.let{ customData ->
                        val data = customData.data
                        data ?: return@let
                        val callback = ShowConfirmAction(this, data, msg, "already")
                        val dialog = RoomConfirmDialog(context!!,
                                getString(R.string.CP_RelieveRelationship),
                                getString(R.string.CP_OppositeSideApplyReleaseRelationshipTip),
                                getString(R.string.CP_Disagree),
                                getString(R.string.CP_Agree),
                                true
                        )
                        dialog.setCancelable(false)
                        dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                        dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                        dialog.setButtonHeight(40)
                        dialog.setCallback(RefuseBreakUpCallback(this, data, msg, "already", callback))
                        dialog.show()
                    }
                }
            }

            R.id.room_invite -> {
                (msg.customData as RoomInviteAttachment).data?.let{ data ->
                    val hostActivity = activity
                    // Inside an audio room the room is fetched first and handed to
                    // HotSwitchRoomResult. Elsewhere the room is entered directly.
                    if (hostActivity is AudioRoomActivity) {
                        iPost.getRoom(data.roomid).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(HotSwitchRoomResult(this, this, hostActivity) )
                    } else {
                        // When the host isn't a BaseActivity, the current activity from AppManager
                        // is used, cast to BaseActivity.
                        val baseActivity = hostActivity as? BaseActivity
                            ?: AppManager.getAppManager().currentActivity() as BaseActivity
                        RoomUtils.enterRoom(baseActivity, data.roomid)
                    }
                }
            }
            R.id.redpacket_layout -> {//点击红包进入
                val pickId = (msg.customData as RedpacketAttachment).pick_id
                iPost.getRedpacket(pickId).enqueue(RedPacketCallback(this, pickId))
            }
            R.id.system_tip_layout -> {

                // The target is read from the tip's local extension, which handlerErrorCode
                // writes. "ChargeVip" passes mId 35, "Charge" and "ChargeCoin" pass mId 36, and
                // any other target jumps with a null extra.
                msg.imMsg?.let { imMsg ->
                    imMsg.localExtension?.let { ext ->
                        ext["target"]?.let {
                            val baseActivity: BaseActivity = activity as BaseActivity
                            var extra : JSONObject? = null
                            when (it) {
                                "ChargeVip" -> {
                                    extra = JSONObject()
                                    extra.put("mId", 35);
                                }
                                "Charge", "ChargeCoin" -> {
                                    extra = JSONObject()
                                    extra.put("mId", 36);
                                }
                            }
                            JumpTargetUtils.jump(baseActivity, it as String, extra)
                        }
                    }
                }
            }

            R.id.tvInviteAccept -> {
                // Inside main, handleInvite(…, 1).checkAndGet() runs first. Then the matching
                // row's status becomes 1, the user's family is set from the invite, and the
                // attachment is written back into the IMMessage and persisted with
                // updateIMMessageStatus.
                val attach = msg.customData as FamilyInviteAttachment
                val data = attach.data
                data?.let {
                    main {
                        iPost.handleInvite(data.invite_id, 1)
                            .checkAndGet()
                        //改变状态
                        // 1成功 2拒绝
                        for (index: Int in msgList.indices) {
                            if (msgList[index].uuid == msg.uuid) {
                                data.status = 1
                                attach.data = data

                                UserManager.getInstance().userInfo.family = FamilyBean(data.fid, data.name, data.no, 3)

                                msg.customData = attach
                                msgList[index] = msg
                                adapter.notifyDataSetChanged()

                                msg.imMsg.attachment = msg.customData as MsgAttachment
                                NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg.imMsg)

                                return@main
                            }
                        }
                    }
                }
            }
            R.id.tvInviteCancel -> {
                // Same flow as accepting, with status 2, except that the user's family is left
                // unchanged.
                val attach = msg.customData as FamilyInviteAttachment
                val data = attach.data
                data?.let {
                    main {
                        iPost.handleInvite(data.invite_id, 2)
                            .checkAndGet()
                        //改变状态
                        // 1成功 2拒绝
                        for (index: Int in msgList.indices) {
                            if (msgList[index].uuid == msg.uuid) {
                                data.status = 2
                                attach.data = data

                                msg.customData = attach
                                msgList[index] = msg
                                adapter.notifyDataSetChanged()

                                msg.imMsg.attachment = msg.customData as MsgAttachment
                                NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg.imMsg)

                                return@main
                            }
                        }
                    }
                }

            }
        }
    }

    //region******************************************_/ExtendInfo:CP邀请消息_*************************************************

    private fun dealCpClick(msg: Msg) {
        // Rows without invite data are ignored. The current proposal state is fetched from the
        // server and handled on the main thread by DealCpClickObserver.
        val customData = msg.customData
        val data = (customData as CPInviteAttachment).data ?: return
        iPost.getCpMsgState(data.from_id, data.proposal_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DealCpClickObserver(this, data, msg, this))
    }


    //endregion

    //region******************************************_/UI操作_*************************************************


    private fun addViewListener() {
        // A single counter shared by the text watcher across edits, so it can compare each new
        // length with the previous one.
        val oldLength = Ref.IntRef()

        requireView().findViewById<EditText>(R.id.chat_input).addTextChangedListener(SendTextWatcher(this, oldLength))


        requireView().findViewById<EditText>(R.id.chat_input).setOnEditorActionListener(EditorActionListener(this))
        keyBoardListener = SoftKeyBoardListener(activity!!, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

            // When the keyboard opens, the list jumps to its last row and is re-laid out so the
            // newest message stays visible.
            override fun keyBoardShow(height: Int) {
                if (!isAlive()) {
                    return
                }
                requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollToPosition(
                        adapter.itemCount - 1)
                requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.requestLayout()
            }

            override fun keyBoardHide(height: Int) {}
        })

        //返回和发送消息
        requireView().findViewById<TextView>(R.id.sendBtn).setOnClickListener(SendBtnClickListener(requireView().findViewById<TextView>(R.id.sendBtn), 500, 500, this))
        requireView().findViewById<ImageView>(R.id.navi_back).setOnClickListener(BackClickListener(requireView().findViewById<ImageView>(R.id.navi_back), 500, 500, this))
        val titleView: View = findViewById(R.id.title)
        titleView.setOnClickListener(UserInfoClickListener(titleView, 500, 500, this))

        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.setOnTouchListener(
                object : View.OnTouchListener {
                    // On ACTION_DOWN, hides the keyboard and collapses any open panel. Returning
                    // false lets the list still scroll on the same gesture.
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            KeyBoardUtil.HideKeyboard(requireView().findViewById<EditText>(R.id.chat_input))

                            if (requireView().findViewById<FrameLayout>(R.id.flEmoji).height > 0) {
                                requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setImageResource(R.mipmap.icon_emoji)
                                closeEmoji()
                            }
                            if (requireView().findViewById<RecyclerView>(R.id.rvOther).height > 0) {
                                closeOther()
                            }
                        }
                        return false
                    }
                })
        requireView().findViewById<ImageView>(R.id.right_content).setOnClickListener(MoreClickListener(requireView().findViewById<ImageView>(R.id.right_content), 500, 500, this))


        //emoji和消息列表高度的平衡
        (activity as? BaseActivity)?.let { activity ->
            //region******************************************_/创建Emoji面板_*************************************************

            requireView().findViewById<FrameLayout>(R.id.flEmoji).addView(EmojiSelectDialog.createEmojiView(activity,
                requireView().findViewById<EditText>(R.id.chat_input),
                { main { sendImage(it.emid, it.url) } }, { requireView().findViewById<TextView>(R.id.sendBtn).performClick() }))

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


        // Runs once after the first layout. It swaps the list's weight for its measured pixel
        // height and stores that height in vHeight, so later panel changes don't resize the list
        // through the weight.
        post(10) {
            if (vHeight == 0 && isAlive()) {
                val layoutP =
                    requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams as LinearLayout.LayoutParams
                layoutP.weight = 0f
                vHeight = requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).height
                layoutP.height = vHeight
                requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).layoutParams = layoutP
            }
        }


        requireView().findViewById<ImageView>(R.id.ivP2pEmoji).setOnClickListener(EmojiClickListener(requireView().findViewById<ImageView>(R.id.ivP2pEmoji), 500, 500, this))

        requireView().findViewById<ImageView>(R.id.ivOther).setOnClickListener(P2POtherClickListener(requireView().findViewById<ImageView>(R.id.ivOther), 500, 500, this))
    }


    // Back closes the emoji panel first, then the other panel, one per press, and returns true to
    // consume the press. Only with both closed does the base handling run.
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


    // Animates from 216 dp to 0 over 300 ms, and OtherCloseAnimatorListener applies each value.
    // closeEmoji does the same through EmojiCloseAnimatorListener.
    fun closeOther() {
        val animator = ValueAnimator.ofInt(dp216, 0)
        animator.setDuration(300)
            .addUpdateListener(OtherCloseAnimatorListener(300, null, this))
        animator.setListener(null).start()
    }

    private fun closeEmoji() {
        val animator = ValueAnimator.ofInt(dp216, 0)
        animator.setDuration(300)
            .addUpdateListener(EmojiCloseAnimatorListener(300, null, this))
        animator.setListener(null).start()
    }

    // Unregisters the two observers registered in initView, using false, and destroys the keyboard
    // listener.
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
        // Loads the page older than msgStartTime in descending order. updateMessageList with
        // isStart inserts each message at index 0, so for times 90, 80, 70 the rows end up as 70,
        // 80, 90 ahead of the existing ones.
        requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).topRefresh = false
        val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, msgStartTime)
        NIMClient.getService<MsgService>(MsgService::class.java)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, queryNum, false)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, messages: List<IMMessage>?, tr: Throwable?) {
                        if (!isAlive()) {
                            return
                        }
                        if (messages.nullSize() != queryNum) {
                            requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).refreshLayout.isEnabled = false
                        }
                        if (null != messages && messages.size > 0) {
                            updateMessageList(messages, true)
                        }
                    }
                })
    }

    //endregion

    override fun monResume() {
        // While visible, this peer is set as the chatting account, which the inline note ties to
        // treating received messages as read. After a pause, messages newer than msgEndTime are
        // appended and the follow state is reloaded.
        super.monResume()
        showOrHideView()
        //设置聊天过程中所有接收到的消息均为已读
        NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, sessionType)

        if (isReTurn) {
            val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, msgEndTime + 1)
            NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_NEW, queryNum, true)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, messages: List<IMMessage>?, exception: Throwable?) {
                        if (!isAlive()) return
                        // Newer messages say nothing about older pages, so pull-to-refresh is left
                        // as it is.

                        if (messages != null && messages.isNotEmpty()) {
                            updateMessageList(messages, false)
                        }
                    }
                })
            isReTurn = false
        }

        // Only the first entry of the follow-state reply is used, and an empty reply changes
        // nothing.
        iPost.rxGetFollowPeerState(listOf(sessionId).toJson())
            .get(this) { it.apply { if(!isNullOrEmpty()) {
                    try {
                        adapter.followState = get(0).follow_state
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } } }
    }

    // Clears the chatting account so messages received while away count as unread, and flags
    // monResume to fetch what arrived meanwhile.
    override fun monPause() {
        //离开聊天界面，清除当前聊天对象
        NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        super.monPause()
        isReTurn = true
    }

    override fun monDestroy() {
        // Clears the unread count again on the way out, then refreshes the global badge.
        NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, SessionTypeEnum.P2P)
        YxUtil.getInstance().refreshMsgNum()
        super.monDestroy()
    }

    //**************************刷新会话****************************************************************************************************************************************************************************************************************************************************

    internal fun getIsService() = judgeSessionName() || IS_CS || sessionId == UserManager.getInstance().userId

    // Only hides the more button. Nothing in this code shows it again.
    internal fun showOrHideView() {
        if (getIsService()) right_content.visibility = View.INVISIBLE
    }

    // True when sessionName equals one of four fixed system names, two of which are localized
    // strings.
    internal fun judgeSessionName(): Boolean {
        return sessionName != null && "" != sessionName &&
                ("WinkChat系统账号" == sessionName ||
                        getString(R.string.IM_GiftMessage) == sessionName ||
                        getString(R.string.IM_SystemMessage) == sessionName ||
                        "WinkChat" == sessionName)
    }

    //**************************更多功能****************************************************************************************************************************************************************************************************************************************************

    private fun refreshViewUserInfo() {
        // Does nothing until userInfo exists. Otherwise it hands the peer's avatar to the adapter
        // and applies the VIP title color and the name.
        if (userInfo == null || !isAlive()) return
        adapter.otherUserIdAndPhotoUrl = Pair(sessionId, userInfo?.avatar)
        adapter.notifyDataSetChanged()
        (findViewById(R.id.title) as TextView).setTextColor(IS_VIP.yes("#F4BD2A".toColor()).no("#000000".toColor()))
        (findViewById(R.id.title) as TextView).text = sessionName
    }

    /**
     * Takes the peer's name, VIP and official flags and avatar from the app's own profile, used
     * when the IM profile has no avatar.
     */
    private fun setUserEntityInfo(info: UserInfo) {
        // A null name keeps the current sessionName. VIP and official flags can only become true
        // here, while VIP_LVL is always overwritten.
        if (!isAlive()) return
        sessionName = info.name ?: sessionName
        if (info.vip) IS_VIP = true
        VIP_LVL = info.viplvl
        if (info.is_official) IS_OFFICIAL = true
        adapter.otherUserIdAndPhotoUrl = Pair(sessionId, info.photo?.small_url)
        adapter.notifyDataSetChanged()
        (findViewById(R.id.title) as TextView).setTextColor(IS_VIP.yes("#F4BD2A".toColor()).no("#000000".toColor()))
        (findViewById(R.id.title) as TextView).text = sessionName
    }

    // Linear scan of messageList by uuid. It also catches messages this screen sent itself,
    // because doSendText and doSendImage add them here first.
    private fun isGetMsgIn(m:IMMessage): Boolean {

        for (msg in messageList) {
            if(msg.uuid == m.uuid) {
                return true
            }
        }
        return false
    }

    // Linear scan of msgList by uuid, used as a second duplicate check for rows.
    private fun checkMessageList(msgid: String): Boolean {
        if (msgList.size > 0) {
            for (i in msgList.indices) { //校验消息唯一性
                if (msgList[i].uuid == msgid) {
                    return true
                }
            }
        }
        return false
    }

    // Converts raw messages into rows. isStart prepends, as for older pages, and false appends.
    // size is the row count before the call, so msgList.size - size counts the rows added.
    private fun updateMessageList(messages: List<IMMessage>, isStart: Boolean = false) {
        if (context == null) return

        if (messages.size < 1) {
            return
        }
        val size = msgList.size
        for (i in messages.indices) {
            val m = messages[i]
            // Messages for other sessions, duplicates of taken-in messages and duplicate rows are
            // skipped before any state changes.
            if (m.sessionId != sessionId) continue;

            if (isGetMsgIn(m)) continue

            if (checkMessageList(m.uuid)) continue;

            // Widens the known time range. For example, with a range of 100..200, a message at 80
            // moves the start to 80 and a message at 250 moves the end to 250.
            if (msgStartTime == 0L || m.time < msgStartTime) {
                msgStartTime = m.time
            }
            if (msgEndTime == 0L || m.time > msgEndTime) {
                msgEndTime = m.time
            }
            // The raw message is stored before its type is checked, so later duplicates are
            // dropped even when no row is built for it.
            if (isStart) messageList.add(0, m) else messageList.add(m)

            val msg = Msg(m.uuid, m, m.direct)
            msg.imMsg = m;
            msg.time = m.time
            msg.msgStatus = m.status
            //拦截用户发送的消息并显示拦截tip
            var isFail = false
            var isBlack = false
            // "isFail" and "isBlack" come from startSendMessage's failure path. A failed message
            // shows as failed on reload.
            if (m.localExtension != null && m.localExtension.containsKey("isFail")) {
                isFail = m.localExtension["isFail"] as Boolean
                if (isFail) {
                    if (m.localExtension.containsKey("isBlack"))
                        isBlack = m.localExtension["isBlack"] as Boolean
                    msg.setMsgStatus(MsgStatusEnum.fail)
                }
            }

            when (m.msgType) {
                MsgTypeEnum.text -> {
                    val content = m.content
                    // Text that parses as custom JSON becomes a row only when its type is
                    // "avchat". Other JSON and plain text with empty content produce no row.
                    val json = YxManager.parseCustomTextMsg(content)
                    if (json != null) {
                        if (json.getString("type") == "avchat") {
                            msg.showContent = json.getString("content")
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.leftavchat
                            } else {
                                msg.itemType = P2PItemType.rightavchat
                            }
                            if (isStart) msgList.add(0, msg) else msgList.add(msg);
                        }

                    } else {
                        msg.setShowContent(m.content)
                        if (msg.showContent != null && msg.showContent != "") {
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.lefttextmsg
                            } else {
                                msg.itemType = P2PItemType.righttextmsg
                            }
                            if (m.localExtension != null && m.localExtension.containsKey("translate")) {
                                msg.translate = m.localExtension["translate"] as String?
                            }

                            if (isStart) msgList.add(0, msg) else msgList.add(msg);

                            if (m.direct == MsgDirectionEnum.In) {

                                NIMClient.getService(MsgService::class.java).sendMessageReceipt(m.sessionId, m)
                            } else if (m.direct == MsgDirectionEnum.Out && isFail && isBlack) {
                                addBlackTip()
                            }
                        }
                    }
                }

                MsgTypeEnum.custom -> {
                    // Shows "name(price coin)". An incoming gift also gets the one-time gift tip:
                    // at index 1, right after the gift just put at 0 when prepending, or at the
                    // end when appending.
                    if (m.attachment is GiftPresenterAttachment) {
                        val giftAtt = m.attachment as GiftPresenterAttachment
                        msg.setShowContent(
                            giftAtt?.giftName + "(" + giftAtt?.giftPrice + getString(R.string.Common_Coin) + ")"
                        )
                        if (m.direct == MsgDirectionEnum.In) {
                            msg.itemType = P2PItemType.leftgiftdonte
                        } else {
                            msg.itemType = P2PItemType.rightgiftdonte
                        }
                        msg.customData = giftAtt
                        msg.thumb = giftAtt!!.giftPhoto
                        if (isStart) {
                            msgList.add(0, msg)
                            if (m.direct == MsgDirectionEnum.In) {
                                addGiftTipMsg(1)
                            }
                        } else {
                            msgList.add(msg)
                            if (m.direct == MsgDirectionEnum.In) {
                                addGiftTipMsg()
                            }
                        }


                        NIMClient.getService(MsgService::class.java).sendMessageReceipt(m.sessionId, m)
                    } else if (m.attachment is SystemDiscountMsgAttachment) {
                        val systemDiscountMsgAttachment =
                            m.attachment as SystemDiscountMsgAttachment

                        msg.title = systemDiscountMsgAttachment.title
                        msg.setShowContent(systemDiscountMsgAttachment.content)
                        msg.customData = systemDiscountMsgAttachment
                        msg.itemType = P2PItemType.systeminform;
                        if (isStart) msgList.add(0, msg);
                        else msgList.add(msg);
                    } else if (m.attachment is MutualLikedAttachment) {
                        // The user's own mutual-like notice is deleted from local history and gets
                        // no row. The peer's notice shows a localized tip.
                        if (m.direct == MsgDirectionEnum.Out) {
                            NIMClient.getService(MsgService::class.java).deleteChattingHistory(m);
                        } else {
                            msg.setShowContent(resources.getString(R.string.IM_LikedEachOtherTip))
                            msg.itemType = P2PItemType.mulikedinform
                            if (isStart) msgList.add(0, msg);
                            else msgList.add(msg);
                        }
                    } else if (m.attachment is GiveVipAttachment) {
                        if (m.direct == MsgDirectionEnum.Out) {
                            msg.itemType = P2PItemType.sendGiveVip
                            msg.customData = m.getAttachment() as GiveVipAttachment
                            if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        } else {
                            msg.itemType = P2PItemType.receiveGiveVip
                            msg.customData = m.getAttachment() as GiveVipAttachment
                            if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        }
                    } else if (m.attachment is GiftReceiveAttachment) {
                        msg.itemType =
                            if (m.direct == MsgDirectionEnum.In) P2PItemType.receive else P2PItemType.rightReceive
                        msg.customData = m.getAttachment() as GiftReceiveAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is RoomInviteAttachment) {
                        msg.itemType =
                            if (m.direct == MsgDirectionEnum.In) P2PItemType.roomInvite else P2PItemType.roomInviteright
                        msg.customData = m.getAttachment() as RoomInviteAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is FamilyInviteAttachment) {
                        msg.itemType =
                            if (m.direct == MsgDirectionEnum.In) P2PItemType.leftInviteFamilyMsg else P2PItemType.rightInviteFamilyMsg
                        msg.customData = m.getAttachment() as FamilyInviteAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        // An invite row that is still pending asks the server for its latest
                        // status.
                        updateInviteStatus(msg)
                    } else if (m.attachment is RedpacketAttachment) {
                        val redpacketAttachment = m.attachment as RedpacketAttachment
                        // A red packet with empty text is skipped completely, including the
                        // notification and scroll steps below.
                        if (redpacketAttachment.txt.isEmpty()) {
                            continue
                        }
                        msg.showContent = "redpacket"
                        msg.itemType = P2PItemType.redpacket
                        msg.customData = redpacketAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is CPInviteAttachment) {
                        msg.itemType = P2PItemType.cpInvite
                        msg.customData = m.getAttachment() as CPInviteAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is CPBreakUpAttachment) {
                        msg.itemType = P2PItemType.cpBreakUp
                        msg.customData = m.getAttachment() as CPBreakUpAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is AlertAttachment) {
                        msg.itemType = P2PItemType.serverAlertMsg
                        msg.customData = m.getAttachment() as AlertAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    } else if (m.attachment is FollowAttachment) {
                        msg.itemType = P2PItemType.follow
                        msg.customData = m.getAttachment() as FollowAttachment
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                    }
                }

                MsgTypeEnum.image -> {
                    // An image whose attachment is already transferred gets its row now. Otherwise
                    // the download callback builds its own row and refreshes on its own, so the
                    // notification step below counts no row for it.
                    if (m.attachStatus == AttachStatusEnum.transferred) {
                        msg.setTime(m.time)
                        val imageAttachment = m.getAttachment() as ImageAttachment?
                        msg.setLocalImage(imageAttachment!!.url)
                        // A remote extension "isDiyEmoji" of "1" marks a custom emoji. Its id
                        // comes from "diyEmojiId", or is empty when that is missing.
                        if (m.getRemoteExtension()?.get("isDiyEmoji") == "1") {
                            msg.customData =
                                EmojiAttachment(m.getRemoteExtension()?.get("diyEmojiId") as? String ?: "")
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.leftDiyEmojiMsg
                            } else {
                                msg.itemType = P2PItemType.rightDiyEmojiMsg
                            }
                        } else {
                            if (m.direct == MsgDirectionEnum.In) {
                                msg.itemType = P2PItemType.leftimagemsg
                            } else {
                                msg.itemType = P2PItemType.rightimagemsg
                            }
                        }
                        if (isStart) msgList.add(0, msg) else msgList.add(msg)
                        NIMClient.getService(MsgService::class.java).sendMessageReceipt(m.sessionId, m)
                    } else {
                        NIMClient.getService(MsgService::class.java).downloadAttachment(m, false)
                            .setCallback(object : RequestCallback<Any?> {
                                override fun onSuccess(param: Any?) {
                                    val msg = Msg(m.uuid, m, m.direct)
                                    msg.time = m.getTime()
                                    val imageAttachment = m.getAttachment() as ImageAttachment?
                                    msg.setLocalImage(imageAttachment!!.url)
                                    if (m.getRemoteExtension()?.get("isDiyEmoji") == "1") {
                                        if (m.direct == MsgDirectionEnum.In) {
                                            msg.itemType = P2PItemType.leftDiyEmojiMsg
                                        } else {
                                            msg.itemType = P2PItemType.rightDiyEmojiMsg
                                        }
                                    } else {
                                        if (m.direct == MsgDirectionEnum.In) {
                                            msg.itemType = P2PItemType.leftimagemsg
                                        } else {
                                            msg.itemType = P2PItemType.rightimagemsg
                                        }
                                    }

                                    if (isStart) msgList.add(0, msg) else msgList.add(msg)
                                    NIMClient.getService(MsgService::class.java)
                                        .sendMessageReceipt(m.sessionId, m)
                                    adapter.notifyDataSetChanged()
                                    if (!isStart) {
                                        view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.scrollToPosition(
                                            adapter.itemCount - 1
                                        )
                                    }
                                }

                                override fun onFailed(code: Int) {}
                                override fun onException(exception: Throwable) {}
                            })
                    }
                    if (m.direct == MsgDirectionEnum.Out && isFail && isBlack) {
                        addBlackTip()
                    }
                }

                // Only calls that ended with Success get a row, showing the formatted duration.
                MsgTypeEnum.avchat -> {
                    val avchatAttachment = m.getAttachment() as AVChatAttachment?
                    if (AVChatRecordState.Success == avchatAttachment!!.state) {
                        msg.setShowContent(
                            getString(
                                R.string.IM_CallDuration,
                                DateUtils.longToTime(avchatAttachment.getDuration())
                            )
                        )
                        if (m.direct == MsgDirectionEnum.In) {
                            msg.itemType = P2PItemType.leftavchat
                        } else {
                            msg.itemType = P2PItemType.rightavchat
                        }
                        if (isStart) {
                            msgList.add(0, msg)
                        } else {
                            msgList.add(msg)
                        }
                    }
                }

                // Tip rows are always made as incoming, whoever sent them.
                MsgTypeEnum.tip -> {
                    if (m.content != null) {
                        val tipMsg = Msg(m.uuid, m, MsgDirectionEnum.In)
                        tipMsg.itemType = P2PItemType.systemtip
                        tipMsg.time = m.time
                        tipMsg.setShowContent(m.content)
                        if (isStart) msgList.add(0, tipMsg) else msgList.add(tipMsg)
                    }
                }

                else -> {}
            }

            // A single appended message that produced exactly one item gets an insert notification
            // instead of a full refresh.
            if (messages.size == 1 && msgList.size - size == 1 && !isStart) {
                adapter.notifyItemInserted(msgList.size - 1)
                // Rows other than images get the debounced full refresh after the single insert.
                when (msg.itemType) {
                    P2PItemType.rightDiyEmojiMsg, P2PItemType.leftDiyEmojiMsg, P2PItemType.rightimagemsg, P2PItemType.leftimagemsg -> {
                        // image items skip the delayed refresh
                    }

                    else -> {
                        HandlerPool.removeAt(notifyRunnable)
                        HandlerPool.postDelayed(3000L, notifyRunnable)
                    }
                }

            } else if (!isStart) {
                adapter.notifyDataSetChanged()
            }

            // After each appended message the list jumps to its last row. Prepending leaves the
            // scroll position alone.
            if (!isStart) {
                if (adapter.itemCount > 0) view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)
                    ?.recyclerView?.scrollToPosition(adapter.itemCount - 1)
            }
        }

        // Prepended rows are announced once, for example notifyItemRangeInserted(0, 20) for 20 new
        // rows. 500 ms later the chatting account is set again, the list is fully refreshed, and
        // if the 50 newest local messages number fewer than 50, top refresh is turned off.
        if (isStart) {
            adapter.notifyItemRangeInserted(0, msgList.size - size)
            HandlerPool.postDelayed(500L) {
                NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, sessionType)
                notifyRunnable.run()
                if (NIMClient.getService(MsgService::class.java).queryMessageListExBlock(
                        MessageBuilder.createEmptyMessage(sessionId, sessionType, System.currentTimeMillis()),
                        QueryDirectionEnum.QUERY_OLD, 50, true).size < 50) {
                    view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.topRefresh = false
                }
            }
        }
    }

    // Only pending invites (status 0) are checked. When the server status differs, the matching
    // row and the stored IMMessage attachment are updated and persisted.
    private fun updateInviteStatus(msg: Msg){
        val att = msg.customData as FamilyInviteAttachment
        //专门处理邀请邀请中的消息  来获取最新的状态
        att.data?.let {
            if(it.status != 0) return
            main {
                val response = getIPost().getInviteStatus(it.invite_id).checkAndGet()
                if(response !=null){
                    if(response.status == it.status) return@main
                    val index = msgList.size
                    for(i in 0 until index){
                        if(msgList[i].uuid == msg.uuid){
                            it.status = response.status
                            att.data = it
                            msg.customData = att
                            msgList[i] = msg
                            adapter.notifyDataSetChanged()
                            //更新消息本地数据
                            val imMessage = msg.imMsg
                            imMessage.attachment = msg.customData as MsgAttachment
                            NIMClient.getService(MsgService::class.java).updateIMMessageStatus(msg.imMsg)
                            break
                        }
                    }
                }
            }
        }
    }

    // "isFriend" is "1" unless the follow button shows the attention label. The message goes into
    // messageList before sending, so its echo is dropped as a duplicate. The row is inserted
    // alone, with the debounced full refresh and a scroll to the end.
    internal fun doSendText(text: String){
        //创建文本消息
        val textMessage = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P,text)
        //判断消息发送对象是否是关注
        val remoteExt: MutableMap<String?, Any?> = HashMap()
        remoteExt["isFriend"] = if(requireView().findViewById<TextView>(R.id.tvFriend).text != toText(
                R.string.IM_Attention)) "1" else "0"
        textMessage.remoteExtension = remoteExt
        messageList.add(textMessage)

        val msg = Msg(textMessage.uuid, textMessage, MsgDirectionEnum.Out)
        msg.time = textMessage.time
        msg.showContent = text
        msg.itemType = P2PItemType.righttextmsg
        msg.msgStatus = textMessage.status
        msgList.add(msg)

        //发送消息到服务器
        startSendMessage(textMessage,false)

        adapter.notifyItemInserted(msgList.size-1)

        HandlerPool.removeAt(notifyRunnable)
        HandlerPool.postDelayed(3000, notifyRunnable)
        if(adapter.itemCount > 0)requireView().findViewById<P2PRecyclerView>(R.id.msgRecyclerView).recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    // Runs inside main. With emojiId set, the id goes into the remote extension as "emojiId" and
    // the row becomes a custom-emoji row.
    private fun doSendImage(filePath: String,emojiId: String? = null){
        main {
            val imageMessage = MessageBuilder.createImageMessage(sessionId, SessionTypeEnum.P2P, File(filePath))
            //表情图片带上表情id
            if (emojiId != null) {
                val remoteExt: MutableMap<String?, Any?> = HashMap()
                remoteExt["emojiId"] = emojiId
                imageMessage.remoteExtension = remoteExt
            }
            messageList.add(imageMessage)

            val msg = Msg(imageMessage.uuid, imageMessage, MsgDirectionEnum.Out)
            msg.time = imageMessage.time
            msg.itemType = if (emojiId == null) P2PItemType.rightimagemsg else P2PItemType.rightDiyEmojiMsg
            msg.msgStatus = imageMessage.status
            msgList.add(msg)

            startSendMessage(imageMessage, false)

            adapter.notifyItemInserted(msgList.size - 1)
        }
    }

    // The push payload is set before sending. On success the row is marked sent. Image and emoji
    // rows return without refreshing, because statusObserver updates image rows. Other rows
    // refresh and smooth-scroll to the end, even when no row matched.
    internal fun startSendMessage(msg: IMMessage, isReSend: Boolean){

        msg.pushPayload = YxManager.getPushPayload(sessionId,sessionName,SessionTypeEnum.P2P,msg)

        //发送消息到服务器
        NIMClient.getService(MsgService::class.java).sendMessage(msg, isReSend).setCallback(object: RequestCallback<Void> {
            override fun onSuccess(param: Void?) {
                if(!isAlive())return
                for(i in 0 until msgList.size){
                    if(msgList[i].uuid == msg.uuid){
                        val thisMsg = msgList[i]
                        thisMsg.msgStatus = MsgStatusEnum.success
                        //图片和表情消息不在此刷新列表
                        when(thisMsg.itemType){
                            P2PItemType.leftDiyEmojiMsg, P2PItemType.rightDiyEmojiMsg,
                            P2PItemType.leftimagemsg,P2PItemType.rightimagemsg-> return
                            else ->{
                            }
                        }
                        break
                    }
                }

                adapter.notifyDataSetChanged()

                val pos = msgList.size - 1
                view?.findViewById<P2PRecyclerView>(R.id.msgRecyclerView)?.recyclerView?.smoothScrollToPosition(pos)
            }

            override fun onFailed(code: Int) {
                if(!isAlive())return
                // When the configured chat tips cover this code, the row is only marked failed,
                // with no local-extension flags saved.
                if(handlerErrorCode(code)){
                    for(i in msgList.size -1 downTo 0){
                        if(msgList[i].uuid === msg.uuid){
                            msgList[i].msgStatus = MsgStatusEnum.fail
                            break
                        }
                    }
                    adapter.notifyDataSetChanged()
                    return
                }
                // "isFail" goes into the local extension, but the extension is assigned back only
                // for 403, and for 7101, which also sets "isBlack" and adds a block tip unless
                // this is a resend. 404 shows the limit toast. The message is then updated in
                // local storage and the row marked failed.
                val localExt: MutableMap<String, Any?> = msg.localExtension as MutableMap<String, Any?>? ?: mutableMapOf()
                //保存本地消息
                val isHasShowBlackWomanTip = localExt.containsKey("isBlack")
                var isBlack = false
                if(isHasShowBlackWomanTip){
                    isBlack = localExt["isBlack"] as Boolean
                }
                localExt["isFail"] = true
                if(code == 403){
                    msg.localExtension = localExt

                }else if(code == 7101){
                    localExt["isBlack"] = true
                    msg.localExtension = localExt
                    //加提示消息
                    if(!isReSend){
                        addBlackTip()
                    }

                }else if(code == 404){
                    Toast.makeText(context, R.string.IM_NoVipMessageLimit, Toast.LENGTH_LONG).show()
                }
               NIMClient.getService(MsgService::class.java).updateIMMessage(msg)
                for(i in 0 until msgList.size){
                    if(msgList[i].uuid === msg.uuid){
                        msgList[i].msgStatus = MsgStatusEnum.fail
                        break
                    }
                }
                adapter.notifyDataSetChanged()
            }

            override fun onException(exception: Throwable?) {
                if(!isAlive())return
                // An exception shows a toast and marks the matching row failed. The refresh
                // happens only when a row matched.
                Toast.makeText(context, R.string.Chat_MessageException, Toast.LENGTH_LONG).show()
                for(i in 0 until msgList.size){
                    if(msgList[i].uuid === msg.uuid){
                        msgList[i].msgStatus = MsgStatusEnum.fail
                        adapter.notifyDataSetChanged()
                        break
                    }
                }
            }
        })
    }

    // Looks up the first configured chat tip whose code matches. A match is saved to local history
    // as a tip from the current user, without unread count, with its target in the local extension
    // for the system-tip click. Returns false when there is no config or no match.
    private fun handlerErrorCode(errorCode: Int): Boolean {
        val config = Config.getConfigValue()
        val chat_tips = config?.chat_tips
        if(chat_tips != null){
            for (t in chat_tips) e(t.rich_text + ";" + t.target,this)

            var retIndex = -1
            for(i in chat_tips.indices){
                if(chat_tips[i].code == errorCode){
                    retIndex = i
                    break
                }
            }
            if(retIndex == -1){
                return false
            }
            val chatTip = chat_tips[retIndex]
            val tipMessage = MessageBuilder.createTipMessage(sessionId,SessionTypeEnum.P2P)
            tipMessage.fromAccount = UserManager.getInstance().getUserId()
            val config = CustomMessageConfig()
            config.enableUnreadCount = false
            tipMessage.config = config
            tipMessage.status = MsgStatusEnum.success
            tipMessage.content = chatTip.rich_text
            val map = HashMap<String,Any>()
            map["target"] = chatTip.target ?: ""
            tipMessage.localExtension = map
            NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(tipMessage, true, System.currentTimeMillis())

            return true
        }else{
            return false
        }
    }


    // When the row at index is an incoming gift and the next row is a gift inform, only that next
    // row is removed and returned. For rows [gift, inform, text] and index 0, the result is [gift,
    // text]. Otherwise the row at index itself is removed.
    internal fun removeMsgListOfIndex(index: Int, isFail: Boolean): Msg {
        if (msgList.size > index + 1 && (msgList[index].itemType == P2PItemType.leftgiftdonte || msgList[index].itemType.value == P2PItemType.leftgiftdonte.value)
            && (msgList[index + 1].itemType.value == P2PItemType.giftinform.value)
        )
            return msgList.removeAt(index + 1)
        return msgList.removeAt(index)
    }

    // Turns the row into a revoke tip in place, worded for the user or the peer, and saves a
    // matching tip. An index outside the list is ignored.
    internal fun revokeMsgListOfIndex(index: Int, isOut: Boolean) {
        if(msgList.size > index){
            if(isOut){
                val msg = msgList[index]
                msg.itemType = P2PItemType.systemtip
                val s = String.format(
                    resources.getString(R.string.Chat_Revoke),
                    resources.getString(R.string.Chat_You)
                )
                msg.showContent = s
                saveRokeMsg(true, msg.time)
            }else{
                val msg = msgList[index]
                msg.itemType = P2PItemType.systemtip
                val s = String.format(
                    resources.getString(R.string.Chat_Revoke),
                    resources.getString(R.string.Chat_Other)
                )
                msg.showContent = s
                saveRokeMsg(false, msg.time)
            }
        }
    }

    // The tip gets the revoker as sender, no unread count, a success status and the revoked
    // message's time, so it sorts where that message was. notify is false.
    private fun saveRokeMsg(isOut: Boolean,time: Long) { //保存一条消息到本地
        val tipMessage = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
        if(isOut) tipMessage.fromAccount = UserManager.getInstance().getUserId() else tipMessage.fromAccount = sessionId
        if(isOut){
            tipMessage.content = String.format(
                resources.getString(R.string.Chat_Revoke),
                resources.getString(R.string.Chat_You)
            )
        }else{
            tipMessage.content = String.format(
                resources.getString(R.string.Chat_Revoke),
                resources.getString(R.string.Chat_Other)
            )
        }
        val config = CustomMessageConfig()
        config.enableUnreadCount = false
        tipMessage.config = config

        tipMessage.status = MsgStatusEnum.success
        NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(tipMessage, false, time)
    }

    // Lucky-bag gifts (Fudai) go through donateFudai. The animation id is (gift.id shl 16) + the
    // returned gift_id, so gift 5 returning 12 gives 5 × 65536 + 12 = 327692. Other gifts go
    // through giftDonate, where "SLOT_LOW" shows a toast and a result updates coins, sends the
    // message and plays the animation. Network failures are ignored.
    fun startDonateGift(gift: Gift, number: Int) {
        if (gift is StaticConfig.Fudai) {
            main {
                val fudaiResult = iPost.donateFudai(sessionId, gift.id, 1, "", "chat", 0)
                    .checkAndGet()

                UserManager.getInstance().userInfo.coin = fudaiResult.coin.toString()
                sendGiftDonateMessage(fudaiResult.gift_id, number)
                DialogGiftCenterShow.showSVGA(
                    activity,
                    (gift.id shl 16) + fudaiResult.gift_id
                )

            }

        } else {
            iPost.giftDonate(sessionId, gift.id, number, false, 1, "", "chat", 0, gift.isPackage)
                .enqueue(object : Callback<DonatedCallback> {
                    override fun onFailure(call: Call<DonatedCallback>, t: Throwable) {

                    }

                    override fun onResponse(
                        call: Call<DonatedCallback>,
                        response: Response<DonatedCallback>
                    ) {
                        if (!isAlive()) {
                            return
                        }


                        val result = response.body()

                        if (result?.description == "SLOT_LOW") {
                            showCustomToast(getString(com.zalrorel.winkchat.R.string.Mall_GiftsInBagIsLow))
                            return
                        }


                        if (result?.result != null) {
                            UserManager.getInstance().userInfo.coin = "${result.result.coin}"
                            sendGiftDonateMessage(gift.id, number)
                            DialogGiftCenterShow.showSVGA(
                                activity,
                                gift.id
                            )
                        }


                    }

                })
        }
    }


    /**
     * 发送赠送自定义消息
     */
    fun sendGiftDonateMessage(giftId: Int, giftNum: Int) {
        // The gift must exist in config, because the !! throws otherwise. The count is sent in
        // amount while giftNumStr stays 1. The send is not awaited: an outgoing row is added at
        // once with the debounced refresh and a scroll to the end.
        val gift = Gift.getGiftOfConfig(giftId)
        //创建自定义消息
        val attachment = GiftPresenterAttachment()
        attachment.fromUserID = UserManager.getInstance().userId
        attachment.fromUserName = UserManager.getInstance().userInfo.name
        attachment.giftID = giftId
        attachment.giftName = gift!!.name
        attachment.giftNumStr = 1
        attachment.giftPhoto = gift.video.cover.small_url
        attachment.giftPrice = gift.coin
        attachment.toUserID = sessionId
        attachment.toUserName = sessionName
        attachment.amount = giftNum//特殊数量
        val message = MessageBuilder.createCustomMessage(
            sessionId,
            SessionTypeEnum.P2P,
            getString(com.zalrorel.winkchat.R.string.Chat_ReceiveOneGift),
            attachment
        )
        //设置推送内容
        message.pushPayload = YxManager.getPushPayload(
            sessionId,
            sessionName,
            SessionTypeEnum.P2P,
            message
        )
        //发送消息
        NIMClient.getService(
            MsgService::class.java
        )
            .sendMessage(
                message,
                false
            )//把消息发送给此聊天ID对应的用户
        //把自定义消息转换成Msg类型
        val msg = Msg(
            message.uuid,
            message,
            message.direct
        )
        //设置标题
        msg.title = getString(
            com.zalrorel.winkchat.R.string.Live_GiveSomeGifts,
            1,
            attachment.giftName
        )
        msg.showContent = attachment.giftPrice.toString() + getString(com.zalrorel.winkchat.R.string.Common_Coin)
        msg.itemType = P2PItemType.rightgiftdonte
        msg.customData = attachment
        msg.thumb = attachment.giftPhoto
        msgList.add(msg)
        adapter.notifyItemInserted(msgList.size - 1)
        HandlerPool.removeAt(notifyRunnable)
        HandlerPool.postDelayed(3000L, notifyRunnable)
        if (adapter.itemCount > 0) {
            requireView().findViewById<P2PRecyclerView>(com.zalrorel.winkchat.R.id.msgRecyclerView).recyclerView
                .scrollToPosition(adapter.itemCount - 1)
        }
    }


    // Only the first picked path is used. An empty path sends nothing.
    internal fun selectSystemPhoto() {
        val activity = activity as? BaseActivity
        activity ?: return
        activity.selectPhotoByPermissionsCameraAndSd(
            1,
            false
        ) { _, result ->
            val path = result[0]
            if ("" == path) {
                return@selectPhotoByPermissionsCameraAndSd
            }
            main { sendImage(null, path) }
        }
    }


    /**
     * 查看图片
     * 用于查看已显示的图片大图
     */
    private fun openBrowseImg(uuid: String) {
        // Collects the thumbs of image-type rows in list order and records the tapped one's
        // position. For rows [text, image A, image B], tapping B passes [A, B] and 1. An unknown
        // uuid passes -1.
        val urls = mutableListOf<ShowPhoto>()
        urls.clear()

        var index = -1
        for (msg in msgList) {
            if (msg.msgType == MsgTypeEnum.image) {
                val bounds = Rect()
                val photo = ShowPhoto(msg.thumb)
                photo.bounds = bounds
                urls.add(photo)
                if (msg.uuid == uuid) {
                    index = urls.size - 1
                }
            }
        }


        SelectPhotoUtil.showPhoto(index, urls.map { it.url })
    }

    //关闭并清除全局弹窗
    private fun clearAlertDialog() {
        // Dismisses the app-wide alert dialog, if any, and drops the reference.
        if (sharedAlertDialog != null) {
            sharedAlertDialog?.let { DialogUtilKt.tryDismiss(it) }
            sharedAlertDialog = null
        }
    }

    /**
     * 添加黑名单聊天室子弹信息
     */
    private fun addBlackTip() {
        // A local-only row with an empty uuid and no IMMessage. It is not persisted and notifies
        // nothing, so the caller's later refresh shows it.
        val msg = Msg("", null, MsgDirectionEnum.In)
        msg.itemType = P2PItemType.systemtip
        msg.showContent = resources.getString(com.zalrorel.winkchat.R.string.IM_OtherBlockedYou)
        msgList.add(msg)
    }

    /**
     * 增加礼物提示消息信息
     */
    private fun addGiftTipMsg(index: Int = 0) {
        // Adds the gift tip at most once per fragment. An index above 0 inserts at that position,
        // and 0 appends.
        if (!isShowGiftTip) {

            isShowGiftTip = true

            val msg = Msg("", null, MsgDirectionEnum.In)
            msg.itemType = P2PItemType.giftgettip
            if (index > 0) {
                msgList.add(index, msg)
            } else {
                msgList.add(msg)
            }
        }
    }


    internal fun showBlackAskAlart() {
        startBlackAccount()
    }


    internal fun startBlackAccount() {
        // Runs startBlackAccountBlock for the peer inside main.
        main { startBlackAccountBlock(sessionId, true) }

    }


    /**
     * 查看翻译
     */
    internal fun startTranslate(index: Int) {

        // Translates the raw message behind row index when its content is non-empty. The language
        // is the first two letters of the app language code, with "ar" sent as "ara": "en-US"
        // gives "en", "ar-SA" gives "ara". The result is stored as the "translate" local
        // extension, which updateMessageList reads on reload, and the row is refreshed.
        for (msg in messageList) {
            val mm = msgList[index]
            if (msg.uuid == mm.uuid) {
                if ("" != msg.content) {
                    val Language = LanguageManager.code
                    var TranslateLanguage = Language.take(2)
                    if (TranslateLanguage == "ar") {
                        TranslateLanguage = "ara"
                    }
                    PostRequest.translate(
                        msg.content,
                        TranslateLanguage,
                        object : PostRequest.onCallbackListener {

                            override fun onResponse(
                                type: ResponseType.type?,
                                tag: String?,
                                result: RCallback?
                            ) {
                                if (!isAlive()) {
                                    return
                                }

                                val s = (result as BaseBean<String>).result
                                YxUtil.getInstance()
                                    .addMsgLocalExtension(msg, "translate", s)
                                mm.translate = s
                                adapter.notifyItemChanged(index)
                                val rl = view?.findViewById<P2PRecyclerView>(
                                    com.zalrorel.winkchat.R.id.msgRecyclerView
                                )
                                    ?.recyclerView

                                rl?.smoothScrollToPosition(index)
                            }
                        })
                    break
                }
            }
        }
    }

    /**
     * 清除翻译
     */
    internal fun clearTranslate(index: Int) {
        // Removes the stored translation of the matching raw message and clears the row's text.
        for (msg in messageList) {
            if (msg.uuid == msgList[index].uuid && "" != msg.content) {
                YxUtil.getInstance()
                    .removeMsgLocalExtension(msg, "translate")
                msgList[index].translate = null
                adapter.notifyItemChanged(index)
                break
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.nim_message_activity

    // Builds the long-press menu. Labels 1–3 start visible and label 7 hidden, and each branch
    // hides or shows labels by row type and picks a background. For text, i traces the count: an
    // outgoing message under 2 minutes old that hasn't failed gives 3, adding translate gives 4
    // and btn_bg4. An incoming message gives 2, then 3 and btn_bg3.
    override fun onLongClick(view: View?, postion: Int, x: Float, y: Float) {
        curSelectIndex = postion

        val contentView = View.inflate(context, R.layout.popupwindow_item, null)
        (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.VISIBLE
        (contentView.findViewById(R.id.popup_window_label2) as TextView).visibility = View.VISIBLE
        (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.VISIBLE

        // Label order: copy, delete, revoke, translate, hide translation, translate again, add to stickers.
        contentView.findViewById<TextView>(R.id.popup_window_label1).let { it.setOnClickListener(CopyMsgClickListener(it, 0, 500, this, view)) }

        contentView.findViewById<TextView>(R.id.popup_window_label2).let { it.setOnClickListener(DeleteMsgClickListener(it, 0, 500, this)) }

        contentView.findViewById<TextView>(R.id.popup_window_label3).let { it.setOnClickListener(RevokeClickListener(it, 0, 500, this)) }

        contentView.findViewById<TextView>(R.id.popup_window_label4).let { it.setOnClickListener(StartTranslateClickListener(it, 0, 500, this)) }

        contentView.findViewById<TextView>(R.id.popup_window_label5).let { it.setOnClickListener(ClearTranslateClickListener(it, 0, 500, this)) }

        contentView.findViewById<TextView>(R.id.popup_window_label6).let { it.setOnClickListener(StartTranslateRepeatClickListener(it, 0, 500, this)) }

        contentView.findViewById<TextView>(R.id.popup_window_label7).let { it.setOnClickListener(UploadEmojiClickListener(it, 0, 500, this, view ?: it)) }

        val msg = msgList[postion]

        (contentView.findViewById(R.id.popup_window_label7) as TextView).visibility = View.GONE

        // Pressing the translation area leaves copy and the translation actions, labels 5 and 6.
        if (view != null && view.id == com.cuechat.voice.group.R.id.left_translate_layout || view != null && view.id == com.cuechat.voice.group.R.id.right_translate_layout) {//翻译文字
            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg3)
            (contentView.findViewById(R.id.popup_window_label2) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label4) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label5) as TextView).visibility = View.VISIBLE
            (contentView.findViewById(R.id.popup_window_label6) as TextView).visibility = View.VISIBLE
        } else if (P2PItemType.lefttextmsg == msg.itemType || P2PItemType.righttextmsg == msg.itemType) {//文案
            var i = 2
            // Revoke (label 3) stays only for the user's own text sent within 2 × 60 × 1000 =
            // 120000 ms that hasn't failed.
            if (MsgDirectionEnum.Out == msg.type && System.currentTimeMillis() - msg.time < 2 * 60 * 1000) {
                if (msg.msgStatus != null && MsgStatusEnum.fail == msg.msgStatus) {//发送失败
                    i = 2
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg2)
                    (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
                } else {
                    i = 3
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg3)
                }

            } else {
                i = 2
                (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg2)
                (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            }
            if (msg.translate == null) {
                (contentView.findViewById(R.id.popup_window_label4) as TextView).visibility = View.VISIBLE
                val index = ++i
                if (index == 3) {
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg3)
                } else if (index == 4) {
                    (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg4)
                }
            }
        } else if (P2PItemType.leftimagemsg == msg.itemType || P2PItemType.rightimagemsg == msg.itemType) {//图片

            if (MsgDirectionEnum.Out == msg.type && System.currentTimeMillis() - msg.time < 2 * 60 * 1000
                && msg.msgStatus != null && MsgStatusEnum.fail == msg.msgStatus) {//发送失败
                (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg2)
                (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            } else {
                (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
                (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
                (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            }
            (contentView.findViewById(R.id.popup_window_label7) as TextView).visibility = View.VISIBLE
        } else if (P2PItemType.leftDiyEmojiMsg == msg.itemType) {//自定义表情

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label7) as TextView).visibility = View.VISIBLE
        } else if (P2PItemType.rightDiyEmojiMsg == msg.itemType) {//自定义表情

            // The user's own custom emoji loses revoke once it is more than 2 minutes old.
            if (System.currentTimeMillis() - msg.imMsg.time > 2 * 60 * 1000) {

                (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
            }
            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
        } else if (P2PItemType.leftgiftdonte == msg.itemType || P2PItemType.rightgiftdonte == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        } else if (P2PItemType.giftinform == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        } else if (P2PItemType.systeminform == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        } else if (P2PItemType.leftavchat == msg.itemType || P2PItemType.rightavchat == msg.itemType) {

            (contentView.findViewById(R.id.popup_window_item) as LinearLayout).setBackgroundResource(R.mipmap.btn_bg1)
            (contentView.findViewById(R.id.popup_window_label1) as TextView).visibility = View.GONE
            (contentView.findViewById(R.id.popup_window_label3) as TextView).visibility = View.GONE
        }

        popupWindow = PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        if (popupWindow != null) {
            popupWindow!!.isOutsideTouchable = true
        }
        // location is reused. It first holds the pressed view's screen Y, then the list's. With a
        // null view, viewY stays 0.
        val location = intArrayOf(0, 0)
        var viewY = 0
        var listY = 0
        if (view != null) {
            view.getLocationOnScreen(location)
        }
        viewY = location[1]

        msgRecyclerView.getLocationOnScreen(location)
        listY = location[1]

        // The base offset is 45 dp above the anchor. The pressed view's height is added when it
        // lies at or below the list's top.
        var offsetY = R.dimen.dp45.toDimenInt()

        // Pressed view lies at or below the list's top: move the popup above the view
        if (viewY >= listY) {
            offsetY += view?.getHeight() ?: 0
        }


        // The user's own custom emoji older than 12 × 1000 = 12000 ms shifts the popup right by a
        // quarter of the view's width.
        if (msg.itemType == P2PItemType.rightDiyEmojiMsg && System.currentTimeMillis() - msg.time > 12 * 1000) {
            popupWindow?.showAsDropDown(view, (view?.width ?: 0) / 4, -offsetY)
        } else {
            popupWindow?.showAsDropDown(view, 0, -offsetY)
        }

    }

    // Dismisses the long-press menu, if any, and drops it.
    fun clearPopupWindow() {
        if (popupWindow != null) {
            if (popupWindow != null) {
                popupWindow!!.dismiss()
            }
            popupWindow = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Pulling up loads nothing. Newer messages arrive through incomingMessage and monResume.
    override fun up() {
    }

}
