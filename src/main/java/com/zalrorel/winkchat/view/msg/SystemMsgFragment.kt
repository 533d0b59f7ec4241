/*
 * Shows one peer-to-peer message session as a list of system and notification rows backed by the
 * NIM SDK. initView reads the fragment arguments and resolves the peer's user info. It builds a
 * P2PMessageAdaper over msgList and loads up to 100 messages older than now. updateMessageList
 * turns each IMMessage into a Msg row whose item type depends on its attachment class; live
 * messages arrive through incomingMessage and take the same path. Raw messages are kept in
 * messageList beside the rows in msgList, and the two are matched by uuid. onLongClick stores the
 * pressed row index in curSelectIndex, and onClick reads that index for copy or delete.
 */
package com.zalrorel.winkchat.view.msg

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.PickedRedpacket
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.BeUnlockedAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.CommentAwardAttachment
import com.zalrorel.winkchat.model.extension.FeedLikedAttachment
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.GiftReceiptAttachment
import com.zalrorel.winkchat.model.extension.InviteAwardAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.ReplyCommentAwardAttachment
import com.zalrorel.winkchat.model.extension.SecuritieAttachment
import com.zalrorel.winkchat.model.extension.SysNotifyRoomAttachment
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemLikedAttachment
import com.zalrorel.winkchat.model.extension.SystemMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemUserInformAttachment
import com.zalrorel.winkchat.model.extension.SystemUserSuggestedAttachment
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showDebugToast
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.zalrorel.winkchat.view.user.MyCouponActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.module.userinfo.UserVideoPlayActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.model.AddFriendNotify
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import kotlinx.android.synthetic.main.activity_system_message.*
import kotlinx.android.synthetic.main.dialog_request_add_friend.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the click listener for the popup menu labels and as the long-click listener handed to
 * the adapter as `this`, so both menu steps route back into this fragment.
 */
class SystemMsgFragment : NewBaseFragment(), View.OnClickListener, OnLongClickListener {
    /**
     * Every message that updateMessageList reads is appended here, including ones that produce no
     * row, such as non-text, non-custom messages or empty text. Its indices therefore do not line
     * up with msgList, and delete finds the SDK message by uuid instead.
     */
    private val messageList = ArrayList<IMMessage>()
    internal var popupWindow: PopupWindow? = null
    /**
     * Set by onLongClick and read by onClick, so it must still point at the pressed row when a
     * popup label is tapped.
     */
    private var curSelectIndex: Int = 0
    private lateinit var adapter: P2PMessageAdaper
    /**
     * The adapter holds this same list, so every add or remove here must be followed by one of the
     * adapter's notify calls.
     */
    private var msgList = ArrayList<Msg>()
    internal var userInfo: NimUserInfo? = null
    /**
     * Peer account of the P2P session. It serves as the history anchor, the unread-count key and
     * the filter for incoming messages.
     */
    private var sessionId: String = ""
    private var sessionName: String = ""
    /**
     * Argument keys read by parseIntent; a missing key yields an empty string.
     */
    val SESSION_ID: String = "sessionId"
    val SESSION_NAME: String = "sessionName"

    /**
     * Non-null while a friend-request dialog is open, which stops showFriendMsg from stacking a
     * second one.
     */
    private var addFriendDialog: Dialog? = null
    /**
     * Holds the last red packet dialog opened from a row so that monDestroyView can dismiss it if
     * it is still showing.
     */
    var homeRedPackageDialog: HomeRedPackageDialog? = null

    private var fromAudioPage = false

    override fun initView(rootView: View) {
        super.initView(rootView)

        // A missing argument or missing bundle both give false, so the audio-page styling applies
        // only when the flag is passed explicitly.
        fromAudioPage = arguments?.getBoolean("from_audio_page", false) ?: false
        if (fromAudioPage) {
            // In audio-page mode the root gets a debounced listener whose only action is the
            // null-view report. The title bar also switches to the audio background.
            rootView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                }
            })
            title_fl.setBackgroundResource(R.drawable.audio_msg_fragment_bg)
        }


        // Debounced back button: taps within 500 ms of the last one are ignored by
        // OnPreventRepeatedClickListener.
        navi_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()

                activity?.onBackPressed()
            }
        })


        // parseIntent must run before the adapter is built, because the adapter is given
        // userInfo!!.avatar. When the peer has no user info, the fragment backs out before any
        // list setup.
        parseIntent()
        if (userInfo == null) {
            activity?.onBackPressed()
            return
        }
        //设置列表
        val mLayoutManager = LinearLayoutManager(context)
        msgRecyclerView.layoutManager = mLayoutManager
        // The adapter receives the shared msgList, an item-click callback keyed by the id of the
        // clicked child view, and this fragment for long presses.
        adapter = P2PMessageAdaper(
            context!!,
            msgList,
            object : OnBindingItemClickListener {
                override fun onClicked(view: View, item: Any?) {
                    // Each branch casts the item to Msg, and the gift branches also cast
                    // customData to GiftReceiptAttachment. This relies on the adapter binding
                    // those view ids only for the matching row types.
                    when (view.id) {
                        R.id.chat_gift_gift_img -> {
                            val msg = item as Msg
                            val giftInformAttachment = msg.customData as GiftReceiptAttachment
                            val id = giftInformAttachment.gift_id
                            // Plays the gift animation for the gift id carried by the attachment.
                            DialogGiftCenterShow.showSVGA(activity, id)
                        }

                        R.id.chat_gift_play_img, R.id.chat_gift_video_img -> {
                            val msg = item as Msg
                            val giftInformAttachment =
                                msg.customData as GiftReceiptAttachment
                            // The moment id is passed as a string together with the current user's
                            // id, not the sender's.
                            val momentId = giftInformAttachment.moment_id.toString()
                            val i = Intent(context, UserVideoPlayActivity::class.java).apply {
                                putExtra(
                                    UserVideoPlayActivity.USER_ID,
                                    UserManager.getInstance().userId
                                )
                                putExtra(UserVideoPlayActivity.PLAY_ID, momentId)
                            }
                            startActivity(i)
                        }
                        // Only two row types react here. A liked row opens the liker's profile
                        // with a slide animation when a user is attached, and an invite-award row
                        // opens the wallet on page 1. Any other type does nothing.
                        R.id.left_text_layout -> {
                            val msg = item as Msg
                            if (msg.itemType.value == P2PItemType.likedinform.value) {
                                val likedAttachment = msg.customData as SystemLikedAttachment
                                if (likedAttachment.user != null) {
                                    val intent = UserInfoActivity.Builder()
                                        .setAccount(likedAttachment.user.id)
                                        .build(requireActivity())
                                    activity?.startActivity(intent)
                                    activity?.overridePendingTransition(
                                        R.anim.activity_of_left,
                                        R.anim.activity_0__100
                                    )
                                }
                            } else if (msg.itemType.value == P2PItemType.inviteaward.value) {
                                startActivity(MyWalletActivity.Builder().setDefaultPage(1).build(requireContext()))
                            }
                        }
                        // Fetches the packet's current state by pick_id before opening a dialog,
                        // so the dialog reflects server state rather than the stored attachment.
                        R.id.redpacket_layout -> {
                            val msg = item as Msg
                            val pickId = (msg.customData as RedpacketAttachment).pick_id
                            getIPost().getRedpacket(pickId)
                                .enqueue(object : Callback<BaseBean<PickedRedpacket>> {
                                    override fun onFailure(
                                        call: Call<BaseBean<PickedRedpacket>>,
                                        t: Throwable
                                    ) {
                                        // The request may finish after the fragment has detached;
                                        // without this check getString and context!! would throw.
                                        if (context == null) return
                                        showToast(getString(R.string.Chat_GetRedpacketDataFailedTryAgain))
                                    }

                                    override fun onResponse(
                                        call: Call<BaseBean<PickedRedpacket>>,
                                        response: Response<BaseBean<PickedRedpacket>>,
                                    ) {
                                        if (context == null) return
                                        response.body()?.apply {
                                            // Four cases follow. OK with a result shows the packet
                                            // data. A description of "REDPACKET_UNPICKED" in any
                                            // letter case shows only the id. Exactly
                                            // "REDPACKET_EXPIRED" shows the expired state.
                                            // Anything else shows the result and the id, then a
                                            // debug toast of the description.
                                            if (isOk && result != null) {
                                                homeRedPackageDialog =
                                                    HomeRedPackageDialog(context!!).apply {
                                                        setRedpacket(result)
                                                        setRedId(pickId)
                                                    }
                                                // Every variant redraws the whole list on dismiss,
                                                // so rows can pick up a changed packet state.
                                                homeRedPackageDialog?.setOnDismissListener (object :
                                                    DialogInterface.OnDismissListener {
                                                    override fun onDismiss(p0: DialogInterface?) {
                                                        adapter.notifyDataSetChanged()
                                                    }

                                                })
                                                homeRedPackageDialog!!.show()
                                            } else if ("REDPACKET_UNPICKED".equals(
                                                    description,
                                                    true
                                                )
                                            ) {
                                                homeRedPackageDialog =
                                                    HomeRedPackageDialog(context!!).apply {
                                                        setRedId(pickId)
                                                    }
                                                homeRedPackageDialog?.setOnDismissListener (object :
                                                    DialogInterface.OnDismissListener {
                                                    override fun onDismiss(p0: DialogInterface?) {
                                                        adapter.notifyDataSetChanged()
                                                    }

                                                })
                                                homeRedPackageDialog!!.show()
                                            } else if ("REDPACKET_EXPIRED" == description) {
                                                homeRedPackageDialog =
                                                    HomeRedPackageDialog(context!!).apply {
                                                        setRedId(pickId)
                                                        setExpired()
                                                    }
                                                homeRedPackageDialog?.setOnDismissListener (object :
                                                    DialogInterface.OnDismissListener {
                                                    override fun onDismiss(p0: DialogInterface?) {
                                                        adapter.notifyDataSetChanged()
                                                    }

                                                })
                                                homeRedPackageDialog!!.show()
                                            } else {
                                                homeRedPackageDialog =
                                                    HomeRedPackageDialog(context!!).apply {
                                                        setRedpacket(result)
                                                        setRedId(pickId)
                                                    }
                                                homeRedPackageDialog?.setOnDismissListener (object :
                                                    DialogInterface.OnDismissListener {
                                                    override fun onDismiss(p0: DialogInterface?) {
                                                        adapter.notifyDataSetChanged()
                                                    }

                                                })
                                                homeRedPackageDialog!!.show()
                                                // Shows the unrecognised description through the
                                                // debug toast helper.
                                                description.showDebugToast()
                                            }
                                        }
                                    }
                                })
                        }
                        R.id.securitie_layout -> {
                            // Coupon rows open the coupon screen; the clicked item is not read.
                            val intent = Intent(context, MyCouponActivity::class.java)
                            startActivity(intent)
                        }

                    }
                }
            },
            this
        )

        // The pair carries an empty id and the peer's avatar; userInfo is known to be non-null
        // because initView returned earlier otherwise.
        adapter.otherUserIdAndPhotoUrl =
            "" to userInfo!!.avatar
        msgRecyclerView.adapter = adapter

        // A view keeps only one click listener, so this plain listener is the one that handles
        // navi_back taps after initView.
        findViewById<View>(R.id.navi_back).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        // Clears rows before the history load so that oldSize in updateMessageList starts from the
        // current contents.
        msgList.clear()
        // An empty message stamped with the current time serves as the query anchor. QUERY_OLD
        // with limit 100 then asks for the 100 messages before that moment in this session.
        val anchor = MessageBuilder.createEmptyMessage(
            sessionId,
            SessionTypeEnum.P2P,
            System.currentTimeMillis()
        )

        NIMClient.getService(MsgService::class.java).queryMessageListEx(
            anchor,
            QueryDirectionEnum.QUERY_OLD,
            100,
            true
        ).setCallback(object : RequestCallbackWrapper<MutableList<IMMessage>>() {
            // Empty results, or results arriving after the fragment is no longer alive, are
            // dropped without touching the list.
            override fun onResult(p0: Int, result: MutableList<IMMessage>?, p2: Throwable?) {
                if (result != null && result.size > 0 && isAlive()) {
                    updateMessageList(result)
                }
            }
        })

    }


    override fun monResume() {
        super.monResume()
        // Runs on every resume, so the session's unread badge is reset whenever this screen comes
        // back to the front.
        NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, SessionTypeEnum.P2P)
    }

    private fun parseIntent() {
        // arguments!! throws if the fragment was created without a bundle. The keys themselves
        // fall back to an empty string.
        sessionId = arguments!!.getString(SESSION_ID, "")
        sessionName = arguments!!.getString(SESSION_NAME, "")

        if (sessionId != null) {
            val userService = NIMClient.getService(UserService::class.java)
            if (userService != null) {
                // Only the locally cached user info is read here, with no fetch. When it is
                // absent, userInfo stays null and initView backs out.
                val info = userService.getUserInfo(sessionId)
                if (info != null) {
                    userInfo = info
                    // The cached profile name overrides the sessionName argument before the title
                    // is drawn.
                    sessionName = userInfo!!.name
                    refreshViewUserInfo()
                }
            }
        }

    }

    /**
     * The "bot-1" account gets a fixed gift-message title. Other names longer than 9 characters
     * are cut and suffixed, so "abcdefghijk" (11 chars) becomes "abcdefghi...".
     */
    private fun refreshViewUserInfo() {
        if (userInfo != null) {
            val titleLabel = findViewById<TextView>(R.id.title)
            if (userInfo!!.account == "bot-1")
                titleLabel.text = getString(R.string.IM_GiftMessage)
            else if (sessionName.length > 9)
                titleLabel.text = sessionName.substring(0, 9) + "..."
            else
                titleLabel.text = sessionName
        }
    }

    /**
     * Entry point for newly received messages. It appends rows through the same conversion as the
     * history load and then asks YxUtil to refresh the message count. It does nothing once the
     * fragment is not alive.
     */
    fun incomingMessage(messages: List<IMMessage>) {
        if (!isAlive()) {
            return
        }
        updateMessageList(messages)
        YxUtil.getInstance().refreshMsgNum()
    }

    private fun updateMessageList(messages: List<IMMessage>) {
        // Resources and requireContext are used below, so a detached fragment skips the batch
        // entirely.
        if (context == null) return

        // Row count before the batch. Only rows added after this index are announced to the
        // adapter.
        val oldSize = msgList.size
        for (message in messages) {
            // The first message from another session stops the loop, so later messages in the
            // batch are not read.
            if (message.sessionId != sessionId) {
                break
            }
            messageList.add(message)
            // Each row starts from the SDK uuid, the message and its direction; the uuid is what
            // later lookups and deletes match on.
            val msg = Msg(message.uuid, message, message.direct)
            msg.time = message.time
            // Custom messages are tested against attachment classes in a fixed order. The first
            // match adds one row and continues. A custom message matching no class still gets an
            // "unknown type" row at the end.
            if (message.msgType == MsgTypeEnum.custom) {
                // The sender name comes from cached user info when present. Otherwise fromNick is
                // used at once while the profile is fetched in the background.
                if (message.attachment is GiftReceiptAttachment) {
                    val giftAttachment = message.attachment as GiftReceiptAttachment
                    val userInfo =
                        NIMClient.getService(UserService::class.java).getUserInfo(giftAttachment.from_id)
                    // The uuid is captured for the callback because the row's index may change
                    // before the fetch returns.
                    val uuid = msg.uuid
                    if (userInfo != null) {
                        giftAttachment.from_name = userInfo.name
                    } else {
                        val list = ArrayList<String>()
                        list.add(giftAttachment.from_id)
                        NIMClient.getService(UserService::class.java).fetchUserInfo(list)
                            .setCallback(object : RequestCallback<List<NimUserInfo>> {
                                override fun onSuccess(param: List<NimUserInfo>?) {
                                    if (param != null && param.size > 0) {
                                        val info = param.get(0)
                                        if (info != null) {
                                            run loop@{
                                                // Locates the gift row by uuid, overwrites its
                                                // sender name and stops at the first match. The full
                                                // refresh below runs even when no row matched.
                                                for (index in 0 until msgList.size) {
                                                    val tmp = msgList[index]
                                                    if (tmp.uuid == uuid) {
                                                        val tmpAtt = msgList[index].customData as GiftReceiptAttachment
                                                        tmpAtt.from_name = info.name
                                                        return@loop
                                                    }
                                                }
                                            }
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                }

                                override fun onFailed(code: Int) {
                                    // A failed fetch only logs the code, and the row keeps
                                    // fromNick.
                                    Log.d("SessionActivity", "onFailed: $code")
                                }

                                override fun onException(exception: Throwable) {

                                }

                            })
                        // Set synchronously so the row has a name to show before the fetch
                        // answers.
                        giftAttachment.from_name = message.fromNick



                    }

                    msg.itemType = P2PItemType.giftinform
                    msg.customData = giftAttachment
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is SystemMsgAttachment) {
                    val msgAttachment = message.attachment as SystemMsgAttachment
                    // Title and content come straight from the attachment; discount messages below
                    // reuse the same systeminform row type.
                    msg.title = msgAttachment.title
                    msg.showContent = msgAttachment.content
                    msg.itemType = P2PItemType.systeminform
                    msg.customData = msgAttachment
                    msgList.add(msg)
                    continue
                }
                if (message.attachment is SystemUserInformAttachment) {
                    msg.itemType = P2PItemType.newuserinform
                    msg.customData = message.attachment as SystemUserInformAttachment
                    msgList.add(msg)
                    continue
                }
                if (message.attachment is SystemUserSuggestedAttachment) {
                    msg.itemType = P2PItemType.newusersuggested
                    msg.customData = message.attachment as SystemUserSuggestedAttachment
                    msgList.add(msg)
                    continue
                }
                if (message.attachment is SystemDiscountMsgAttachment) {
                    val msgAttachment = message.attachment as SystemDiscountMsgAttachment
                    msg.title = msgAttachment.title
                    msg.showContent = msgAttachment.content
                    msg.customData = msgAttachment
                    msg.itemType = P2PItemType.systeminform
                    msgList.add(msg)
                    continue
                }
                if (message.attachment is SystemLikedAttachment) {
                    val msgAttachment = message.attachment as SystemLikedAttachment
                    // The content is an HTML font tag around the liker's name, followed by the
                    // localized tip. For the name "Ann" the string starts with "<font
                    // color='blue'>Ann</font>".
                    msg.showContent = String.format(
                        "<font color='blue'>%s</font>%s",
                        msgAttachment.user.name,
                        resources.getString(R.string.IM_systemLikedUserTip)
                    )
                    msg.itemType = P2PItemType.likedinform
                    msg.customData = msgAttachment
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is RedpacketAttachment) {
                    // The literal text is a fixed marker; the row shows data from customData, and
                    // clicks use its pick_id.
                    msg.showContent = "redpacket"
                    msg.itemType = P2PItemType.redpacket
                    msg.customData = message.attachment as RedpacketAttachment
                    msgList.add(msg)

                    continue
                }
                if (message.attachment is SecuritieAttachment) {
                    msg.showContent = "SecuritieAttachment"
                    msg.itemType = P2PItemType.securitie
                    msg.customData = message.attachment as SecuritieAttachment
                    msgList.add(msg)

                    continue
                }

                if (message.attachment is FeedLikedAttachment) {
                    val feedLiked = message.attachment as FeedLikedAttachment

                    // Content is filled only for feed type 1. For other types showContent keeps
                    // whatever Msg starts with.
                    if (feedLiked.feed.type == 1)
                        msg.showContent =
                            feedLiked.user.name + toText(R.string.Chat_FeedLikedDynumicLabel)
                    msg.itemType = P2PItemType.feedlikedtip
                    msg.customData = feedLiked
                    msgList.add(msg)
                    continue
                }
                if (message.attachment is BeUnlockedAttachment) {
                    val unlocked = message.attachment as BeUnlockedAttachment
                    // Two clickable spans: click1 opens the unlocking user's profile and click2
                    // opens the wallet on page 1.
                    val click1 = Msg.MutiClick()
                    val click2 = Msg.MutiClick()
                    click1.intent = UserInfoActivity.Builder().setAccount(unlocked.user.id).build(requireContext())
                    click2.intent = MyWalletActivity.Builder().setDefaultPage(1).build(requireContext())
                    val unlockedMsg = String.format(
                        getString(R.string.IM_MediaUnlockedAlbum),
                        if (unlocked.scene == 1) getString(R.string.Publish_album) else getString(R.string.Title_Dynamic),
                        unlocked.user.name,
                        getString(R.string.Balance_PresentDiamond)
                    )
                    // clickable ranges of the user name and the diamond label inside the localized text
                    if (LanguageManager.isEnglish()) {
                        // English offsets are fixed counts plus the scene label length. With a
                        // 5-char album label and the name "Ann", click1 covers 71 to 74. For a
                        // 120-char text with a 7-char diamond label, click2 covers 112 to 119, one
                        // character before the end.
                        if (unlocked.scene == 1) {
                            click1.start = 43 + getString(R.string.Publish_album).length + 23
                            click1.end = click1.start + unlocked.user.name.length
                        } else {
                            click1.start = 43 + getString(R.string.Title_Dynamic).length + 23
                            click1.end = click1.start + unlocked.user.name.length
                        }
                        click2.start = unlockedMsg.length - getString(R.string.Balance_PresentDiamond).length - 1
                        click2.end = unlockedMsg.length - 1
                    } else {
                        // The other-language layout uses smaller fixed counts. With the same
                        // 5-char label and "Ann", click1 covers 21 to 24. For a 120-char text with
                        // a 7-char label, click2 covers 109 to 116, four characters before the
                        // end.
                        if (unlocked.scene == 1) {
                            click1.start = 10 + getString(R.string.Publish_album).length + 6
                            click1.end = click1.start + unlocked.user.name.length
                        } else {
                            click1.start = 10+ getString(R.string.Title_Dynamic).length + 6
                            click1.end = click1.start + unlocked.user.name.length
                        }
                        click2.start = unlockedMsg.length - getString(R.string.Balance_PresentDiamond).length - 4
                        click2.end = unlockedMsg.length - 4
                    }
                    msg.isMultiClick = true
                    msg.setClicks(arrayListOf(click1, click2))
                    msg.showContent = unlockedMsg
                    msg.itemType = P2PItemType.unlockphoto
                    msg.customData = unlocked
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is InviteAwardAttachment) {
                    val attachment = message.attachment as InviteAwardAttachment
                    // Scenes 1 to 4 each pick a localized label and any other scene inserts an
                    // empty string. The diamond count fills the second format slot.
                    val award = getString(
                        R.string.InviteAward,
                        when (attachment.scene) {
                            1 -> getString(R.string.IM_InviteAward_oneInvite)
                            2 -> getString(R.string.Live_TeamAward)
                            3 -> getString(R.string.IM_InviteAward_oneAward)
                            4 -> getString(R.string.Live_TeamRechargeAward)
                            else -> ""
                        },
                        attachment.diamonds,
                    )
                    msg.showContent = award
                    msg.itemType = P2PItemType.inviteaward
                    msg.customData = attachment
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is CommentAwardAttachment) {
                    val attachment = message.attachment as CommentAwardAttachment
                    val award = String.format(
                        getString(R.string.IM_ReceiveComment_feed),
                        attachment.user.name,
                    )
                    // The span assumes the name opens the formatted text. For the name "Ann" it
                    // covers 0 to 3 and opens that user's profile.
                    val click = Msg.MutiClick()
                    click.intent = UserInfoActivity.Builder().setAccount(attachment.user.id).build(requireContext())
                    click.start = 0
                    click.end = attachment.user.name.length
                    msg.isMultiClick = true
                    msg.setClicks(arrayListOf(click))

                    msg.showContent = award
                    msg.itemType = P2PItemType.comment
                    msg.customData = attachment
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is ReplyCommentAwardAttachment) {
                    val attachment = message.attachment as ReplyCommentAwardAttachment
                    val award = String.format(
                        getString(R.string.IM_ReceiveComment_comment),
                        attachment.user.name,
                    )
                    // Same span rule as comment awards: the name is assumed to start the text.
                    val click = Msg.MutiClick()
                    click.intent = UserInfoActivity.Builder().setAccount(attachment.user.id).build(requireContext())
                    click.start = 0
                    click.end = attachment.user.name.length
                    msg.isMultiClick = true
                    msg.setClicks(arrayListOf(click))

                    msg.showContent = award
                    msg.itemType = P2PItemType.replyComment
                    msg.customData = attachment
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is SysNotifyRoomAttachment) {
                    val attachment = message.attachment as SysNotifyRoomAttachment
                    // The name goes into the content and the id into thumb, and no customData is
                    // set. With no user attached, both values are null.
                    msg.showContent = attachment.user?.name
                    msg.thumb = attachment.user?.id
                    msg.itemType = P2PItemType.startAudioRoom
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is CPInviteAttachment) {
                    msg.itemType = P2PItemType.cpInvite
                    msg.customData = message.attachment as CPInviteAttachment
                    msgList.add(msg)
                    continue
                }
                if (message.attachment is CPBreakUpAttachment) {
                    msg.itemType = P2PItemType.cpBreakUp
                    msg.customData = message.attachment as CPBreakUpAttachment
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is AlertAttachment) {
                    msg.itemType = P2PItemType.serverAlertMsg
                    msg.customData = message.attachment as AlertAttachment
                    msgList.add(msg)
                    continue
                }

                if (message.attachment is FollowAttachment) {
                    msg.itemType = P2PItemType.follow
                    msg.customData = message.attachment as FollowAttachment
                    msgList.add(msg)
                    continue
                }

                // Catch-all for custom attachments not matched above, so no custom message is
                // silently dropped.
                msg.showContent = resources.getString(R.string.IM_MessageTypeUnknow)
                msg.itemType = P2PItemType.undef
                msgList.add(msg)
                continue
            }

            // Only non-empty text becomes a row. A cached translation is copied from the local
            // extension key "translate", and a read receipt is sent for each text row added.
            if (message.msgType == MsgTypeEnum.text && message.content != "") { //如果是text类型
                msg.showContent = message.content
                msg.itemType = P2PItemType.lefttextmsg
                message.localExtension?.let {
                    if (it.containsKey("translate")) {
                        msg.translate = it["translate"] as String?
                    }
                }
                msgList.add(msg)
                //设置已读
                NIMClient.getService(MsgService::class.java)
                    .sendMessageReceipt(message.sessionId, message)
            }

        }

        // Scrolls to the last row; with 3 rows before and 2 added, newSize is 5, positions 3 and 4
        // are notified and position 4 is shown.
        if (oldSize < msgList.size) {
            val newSize = msgList.size
            // Only the new tail is announced, so existing rows are not rebound.
            adapter.notifyItemRangeInserted(oldSize, newSize - oldSize)
            msgRecyclerView?.scrollToPosition(newSize - 1)
        }

    }


    /**
     * Remembers the pressed row, then builds a popup. Text rows get copy and delete, other rows
     * get delete only. The x offset subtracts itemCount × 50 + 20, so a press at x=300 on a text
     * row places the popup at 180. The y offset is −y − 70, so y=40 gives −110.
     */
    override fun onLongClick(v: View, postion: Int, x: Float, y: Float) {
        curSelectIndex = postion
        val view = View.inflate(context, R.layout.popupwindow_item, null)
        val msg = msgList[postion]
        var itemCount = 0
        if (P2PItemType.lefttextmsg == msg.itemType) {
            itemCount = 2
            view.findViewById<LinearLayout>(R.id.popup_window_item)
                .setBackgroundResource(R.mipmap.btn_bg2)

            view.findViewById<TextView>(R.id.popup_window_label1).setOnClickListener(this)
            view.findViewById<TextView>(R.id.popup_window_label2).setOnClickListener(this)
            view.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE

        } else {
            itemCount = 1
            view.findViewById<LinearLayout>(R.id.popup_window_item)
                .setBackgroundResource(R.mipmap.btn_bg1)
            view.findViewById<TextView>(R.id.popup_window_label1).visibility = View.GONE
            view.findViewById<TextView>(R.id.popup_window_label2).setOnClickListener(this)
            view.findViewById<TextView>(R.id.popup_window_label3).visibility = View.GONE
        }
        if (itemCount > 0) {
            view.setOnClickListener(this)
            popupWindow = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
//显示popupWindow
            popupWindow!!.isOutsideTouchable = true
            popupWindow!!.showAsDropDown(v, x.toInt() - ((itemCount * 50) + 20), (-y - 70).toInt())
        }

    }

    /**
     * Label 1 copies the selected row's showContent as plain text. Label 2 deletes its SDK message
     * and row. Both close and forget the popup, and both read the row through curSelectIndex.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.popup_window_label1 -> { //copy

                val item = msgList[curSelectIndex]
                val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val mClipData = ClipData.newPlainText("Label", item.showContent)
                cm?.setPrimaryClip(mClipData)
                popupWindow?.dismiss()
                popupWindow = null
            }
            R.id.popup_window_label2 -> { //删除
                // The SDK copy is found by uuid in messageList because indices differ between the
                // two lists. The row is removed even when no raw message matches.
                for (i in 0 until messageList.size) {
                    val curMsg = messageList[i]
                    if (curMsg.uuid == msgList[curSelectIndex].uuid) {
                        NIMClient.getService(MsgService::class.java).deleteChattingHistory(curMsg)
                        break
                    }
                }
                msgList.removeAt(curSelectIndex)
                adapter.notifyDataSetChanged()
                popupWindow?.dismiss()
                popupWindow = null

            }
        }
    }

    fun showFriendMsg(attachData: AddFriendNotify, message: SystemMessage) {
        if (!isAlive()) return
        // A verification request opens one top dialog at a time. Accept or decline answers the SDK
        // and clears addFriendDialog so a later request can open a new one, and accepting also
        // refreshes gift rows. An agree event only triggers the refresh.
        if (attachData.event == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {
            if (addFriendDialog == null) {
                addFriendDialog =
                    DialogUtil.showTopDialog(
                        activity,
                        R.layout.dialog_request_add_friend
                    ) { v ->
                        v.tvOk.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                v ?: uploadNullPointerException()
                                NIMClient.getService(FriendService::class.java)
                                    .ackAddFriendRequest(message.fromAccount, true);
                                if (addFriendDialog != null)
                                    addFriendDialog?.tryDismiss()
                                addFriendDialog = null
                                updateFriendShow(message.fromAccount)
                            }
                        })
                        v.tvCancel.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                v ?: uploadNullPointerException()

                                NIMClient.getService(FriendService::class.java)
                                    .ackAddFriendRequest(message.fromAccount, false);
                                if (addFriendDialog != null)
                                    addFriendDialog?.tryDismiss()
                                addFriendDialog = null
                            }
                        })
                    }

            }

        } else if (attachData.event == AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND) {
            updateFriendShow(message.fromAccount)
        }
    }

    /**
     * Redraws the whole list once if any gift row came from the given account, and stops at the
     * first such row. With no match, nothing is redrawn.
     */
    fun updateFriendShow(account: String) {
        for (msg in msgList) {
            if (msg.itemType == P2PItemType.giftinform) {
                val giftAttachment = msg.customData as GiftReceiptAttachment
                if (giftAttachment.from_id == account) {
                    adapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun monDestroyView() {
        // Closes a red packet dialog that is still open before the view goes away, since its
        // dismiss callback touches the adapter.
        homeRedPackageDialog?.run {
            if (isShowing) tryDismiss()
        }
        super.monDestroyView()
    }

    /**
     * Supplies the layout that the base fragment inflates and the synthetic view ids refer to.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_system_message
    }

}
