/*
 * Shows the signed-in user's recent conversations as a list of ChatRecord rows. It also merges
 * friend-request rows, follow-notice rows and pinned family sessions into that list. Recent
 * contacts from the NIMClient MsgService reach updateTalkedList in two ways: as a full rebuild
 * from updateData (after login or on resume when have_new_msg is set) or incrementally from
 * messageObserver. updateTalkedList fills each row's preview text, nick, avatar and VIP flags,
 * then de-duplicates, sorts and pins. listData is the single list the adapter renders, and every
 * path mutates it in place and then calls notifyDataSetChanged. initView must run first: it
 * registers the observer and login listener and builds the adapter, and monDestroyView and
 * monDestroy undo those registrations.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.view.fragment.fetchUserInfo as fetchUserInfoSuspend
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.SetTopSessionEvent
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AttentBean
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.model.beans.PushUserBean
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.BeUnlockedAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.model.extension.CallInfoAttachment
import com.zalrorel.winkchat.model.extension.CommentAwardAttachment
import com.zalrorel.winkchat.model.extension.FamilyInviteAttachment
import com.zalrorel.winkchat.model.extension.FeedLikedAttachment
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.GiftReceiptAttachment
import com.zalrorel.winkchat.model.extension.GiftReceiveAttachment
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.model.extension.InviteAwardAttachment
import com.zalrorel.winkchat.model.extension.MutualLikedAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.ReplyCommentAwardAttachment
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.zalrorel.winkchat.model.extension.SecuritieAttachment
import com.zalrorel.winkchat.model.extension.SysNotifyRoomAttachment
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemLikedAttachment
import com.zalrorel.winkchat.model.extension.SystemMsgAttachment
import com.zalrorel.winkchat.model.extension.SystemUserInformAttachment
import com.zalrorel.winkchat.model.extension.SystemUserSuggestedAttachment
import com.zalrorel.winkchat.model.extension.TeamInviteFriendAttachment
import com.zalrorel.winkchat.model.extension.TeamNotificationAttachment
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.adapter.MessageAdapter
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.model.AddFriendNotify
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.SystemMessageService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.zalrorel.winkchat.model.beans.FollowStateBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.withIO
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class MessageFragment2 : NewBaseFragment(), UserManager.LoginStateListener {
    var gzRed: Int = 0

    /**
     * Set only through audioPageItemClickListener. It is invoked only when the fragment was
     * created with FROM_AUDIO_PAGE true, because only then does initRv give the adapter a click
     * callback.
     */
    private var listener: ((messageBody: Bundle) -> Unit)? = null
    fun audioPageItemClickListener(listener: (messageBody: Bundle) -> Unit) {
        this.listener = listener
    }

    companion object {
        /**
         * Shared by every instance. monResume runs a full updateData when it is true, and both
         * monResume and monPause reset it to false.
         */
        @JvmStatic
        var have_new_msg = false
        const val FROM_AUDIO_PAGE = "from_audio_page"
    }

    /**
     * Holds the last full recent-contact query. updateData clears and refills it before rebuilding
     * listData from it.
     */
    val list = ArrayList<RecentContact>()
    /**
     * The same instance is handed to MessageAdapter in initRv, so every update clears, adds or
     * reorders it in place rather than building a new list.
     */
    val listData = ArrayList<ChatRecord>()
    /**
     * Filled in initRv with the header's comment count view first and the post dot view second; it
     * is cleared before each refill so it never holds views from an older header.
     */
    val numViews = ArrayList<TextView>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_message2
    }

    /**
     * Completion for batched fetchUserInfo requests: on success it patches matching rows on the
     * main thread and refreshes the list; on failure the rows keep whatever nick and avatar they
     * already had.
     */
    private val queryUserInfoBackCall = object : RequestCallback<List<NimUserInfo>> {
        override fun onSuccess(params: List<NimUserInfo>?) {
            main {
                handlerData(params)
                view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()

            }
        }

        // For each returned profile, only the first row whose contactId equals the account is
        // updated; profiles with no matching row are ignored, and a null list does nothing.
        private fun handlerData(params: List<NimUserInfo>?) {
            params ?: return

            for (info in params) {
                val filter = listData.filter { chat ->
                    chat.contactId == info.account
                }
                val chat = filter.firstOrNull()
                chat ?: continue
                chat.avater = info.avatar
                chat.chaterNick = info.name
                val extension = info.extension
                // An empty extension skips parsing. For example, extension "" gives a null
                // userInfoEx, and the let branch below then sets vip and is_official to false.
                val userInfoEx: UserInfoEx? = if (TextUtils.isEmpty(extension)) null else
                    Gson().fromJson<UserInfoEx>(extension, typeOf<UserInfoEx>().javaType)

                userInfoEx?.let {
                    chat.vip = it.isVip()
                    chat.is_official = it.is_official
                } ?: let {
                    chat.vip = false
                    chat.is_official = false
                }
            }
        }

        override fun onFailed(code: Int) {
            Log.d("SessionActivity", "获取好友信息失败 onFailed: $code");
        }

        override fun onException(exception: Throwable) {
            Log.d("SessionActivity", "获取好友信息错误 ");
        }
    }

    /**
     * Registers the recent-contact observer with true; monDestroyView later removes it with false.
     * Login listening and the SetTopSessionEvent subscription are set up before initRv, which may
     * load data straight away.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(messageObserver, true)
        if (arguments?.getBoolean(FROM_AUDIO_PAGE, false) == true) {
            // Applies only to the audio-page variant: the root gets its own click listener, loses
            // its padding and takes the audio-page background.
            rootView.setOnClickListener(RootNoOpClickListener(rootView, 500, 500))
            rootView.setPadding(0, 0, 0, 0)
            rootView.setBackgroundResource(R.drawable.audio_msg_fragment_bg)
        }
        requireView().findViewById<ImageView>(R.id.search_btn).let { it.setOnClickListener(SearchClickJump(it, 500, 500, it, true, this)) }

        // SetTopSessionEvent values are delivered on the main thread to SetTopSessionObserver,
        // which receives this fragment in both of its arguments.
        RxBus2.getInstance().toObservable(SetTopSessionEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(SetTopSessionObserver(this, this))
        UserManager.getInstance().registerListener(this)
        initRv()
    }

    /**
     * Builds the adapter over listData, attaches a header with four entry points, installs the
     * adapter and loads data only if the user is already logged in. It uses requireView, so it
     * must run after the view exists.
     */
    private fun initRv() {
        val adapter = MessageAdapter(
            this,
            listData,
            if (arguments?.getBoolean(FROM_AUDIO_PAGE, false) == true) {
                {
                    listener?.invoke(Bundle().apply {
                        val roomId = it.getIntExtra("roomId", 0)
                        putInt("roomId", roomId)
                        val type = it.getIntExtra("type", 0)
                        putInt("type", type)
                        when (type) {
                            0 -> {
                                //p2p
                                putString("sessionId", it.getStringExtra("sessionId"))
                                putString("sessionName", it.getStringExtra("sessionName"))
                            }
                            1 -> {
                                //p2p暗恋
                                putString("sessionId", it.getStringExtra("sessionId"))
                                putString("sessionName", it.getStringExtra("sessionName"))
                                putString("is_online", it.getStringExtra("is_online"))
                            }
                            2 -> {
                                //家族
                                putString("team_id", it.getStringExtra("team_id"))
                                putString("team_name", it.getStringExtra("team_name"))
                            }
                        }
                    })
                }
            } else null
        ).apply {
            this@MessageFragment2.let {
                val head = View.inflate(it.context, R.layout.session_scroll_heard, null)
                head.findViewById<RelativeLayout>(R.id.message_apply_layout).let { v -> v.setOnClickListener(FollowFansClickListener(v, 500, 500, it, head)) }
                head.findViewById<RelativeLayout>(R.id.message_comment_lauout).let { v -> v.setOnClickListener(CommentClickJump(v, 500, 500, v, true)) }
                head.findViewById<RelativeLayout>(R.id.message_like_layout).let { v -> v.setOnClickListener(TalkedListClickJump(v, 500, 500, v, true, it)) }
                head.findViewById<FrameLayout>(R.id.message_post_layout).let { v -> v.setOnClickListener(DynamicClickListener(v, 500, 500, it, head)) }
                // AttentBean events arrive on the main thread and go to NewFansCountObserver
                // together with this header.
                RxBus2.getInstance().toObservable(AttentBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(NewFansCountObserver(it, it, head))
                // Order matters: index 0 is the comment count view and index 1 is the post dot
                // view.
                numViews.clear()
                numViews.add(head.findViewById(R.id.message_comment_num))
                numViews.add(head.findViewById(R.id.message_post_dot))
                addHeadView(head)
                it.requireView().findViewById<LTRecyclerView>(R.id.msgRecyclerView).setAdapter(this)
                // Pull-to-refresh is switched off, so the list changes only through the update
                // paths in this class.
                it.requireView().findViewById<LTRecyclerView>(R.id.msgRecyclerView).refreshLayout.isEnabled = false
                val userManager = UserManager.getInstance()
                // When logged out the list stays empty until onLoginStateChange sees LOGINED and
                // calls updateData.
                if (userManager.isLogin()) {
                    it.updateData()
                }
            }
        }
    }

    override fun monDestroyView() {
        // Pairs with the registration in initView; after this, recent-contact changes no longer
        // reach updateTalkedList for this view.
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(messageObserver, false)
        super.monDestroyView()
    }

    /**
     * Each change batch from the SDK is merged incrementally (isNewAdd true): rows that already
     * exist move to the top, new contacts are inserted at the top, and the unread total is
     * refreshed afterwards.
     */
    private val messageObserver = object : Observer<List<RecentContact>> {
        override fun onEvent(messages: List<RecentContact>?) {
            if (messages != null) {
                // filterNotNull drops null entries before the merge.
                val msgs: List<RecentContact> = messages.filterNotNull()
                if (msgs != null) {
                    updateTalkedList(msgs, true)
                    view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()
                    YxUtil.getInstance().refreshMsgNum()
                }
            }
        }
    }

    /**
     * Handles friend-request system notices. It returns at once when the fragment is not alive,
     * and otherwise edits listData inside main before refreshing the list and the unread total.
     */
    fun showFriendMsg(attachData: AddFriendNotify, message: SystemMessage) {
        if (!isAlive()) return
        main {
            val needRequestUids = arrayListOf<String>()
            // A repeated request from the same sender is merged. For example, an existing
            // add-friend row at index 3 with unreadCount 2 is removed, gets unreadCount 3 and is
            // reinserted at index 0. Only in that merge case is the new system message deleted; a
            // first request keeps its system message and gets a fresh row with unreadCount 1.
            if (attachData.event == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {
                //有人要添加我，把消息添加到未接受列表
                var isAdd = false
                for (count in 0 until listData.size) {
                    if (listData[count].isAddFriend && TextUtils.equals(listData[count].contactId, message.fromAccount)) {
                        // removeAt is followed by break, so the index loop never continues over
                        // the shifted list.
                        val removeAt = listData.removeAt(count)
                        removeAt.unreadCount += 1
                        listData.add(0, removeAt)
                        isAdd = true
                        NIMClient.getService(SystemMessageService::class.java).deleteSystemMessage(message.messageId)
                        break
                    }
                }
                if (!isAdd) {
                    val chatRecord = ChatRecord()
                    chatRecord.chaterNick = message.fromAccount
                    chatRecord.isAddFriend = true
                    chatRecord.unreadCount = 1
                    chatRecord.contactId = message.fromAccount
                    chatRecord.content = message.content
                    chatRecord.setTime(message.time)
                    // Uses the locally cached profile. With none, the nick stays the account id
                    // and the id is queued for the batch fetch at the end, whose callback fills
                    // avatar, nick and flags.
                    val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(message.fromAccount)
                    if (userInfo == null) {
                        chatRecord.chaterNick = message.fromAccount
                        needRequestUids.add(message.fromAccount)
                    } else {
                        chatRecord.avater = userInfo.avatar
                        chatRecord.chaterNick = userInfo.name
                        // vip, viplvl, gender and effect_ids are set only when the extension
                        // parses; otherwise they keep ChatRecord's defaults.
                        val infoEx = Gson().fromJson(userInfo.extension, UserInfoEx::class.java)
                        infoEx?.also {
                            chatRecord.vip = it.isVip()
                            chatRecord.viplvl = it.viplvl
                            chatRecord.gender = userInfo.genderEnum == GenderEnum.MALE
                            chatRecord.effect_ids = it.effect_ids
                        }
                    }
                    listData.add(0, chatRecord)
                }
            } else if (attachData.event == AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND) {
                //有人同意我添加好友，删除系统消息
                NIMClient.getService(SystemMessageService::class.java).deleteSystemMessage(message.messageId)
            } else if (attachData.event == AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND) {
                // A rejected request is handled the same way: the system message is deleted and no
                // row changes.
                NIMClient.getService(SystemMessageService::class.java).deleteSystemMessage(message.messageId)
            }
            if (needRequestUids.size > 0) {
                // One batch request covers every sender without a cached profile, and
                // queryUserInfoBackCall patches those rows when it returns.
                NIMClient.getService(UserService::class.java).fetchUserInfo(needRequestUids).setCallback(queryUserInfoBackCall)
            }
            view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()
            YxUtil.getInstance().refreshMsgNum()
        }
    }

    /**
     * Full reload: queries recent contacts asynchronously and rebuilds listData from them with
     * isNewAdd false. The callback's code and error are not checked, so whatever arrives replaces
     * list.
     */
    private fun updateData() {
        val service = NIMClient.getService(MsgService::class.java)
        // 查询最近联系人列表数据
        service.queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, recents: List<RecentContact>?, e: Throwable?) {
                    // The result may arrive after the fragment is gone, so nothing is touched in
                    // that case.
                    if (!isAlive()) return
                    list.clear()
                    list.addAllNotNull(recents)
                    updateTalkedList(list, false)
                    view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()
                }
            })
    }

    /**
     * Two modes share this method. With isNewAdd false it rebuilds: customType 1 follow notices
     * are set aside, listData is cleared and contacts are appended in input order. With isNewAdd
     * true it merges: a matched row moves to index 0 and a new row is inserted there. Both modes
     * then fill row content, re-add the notices, drop duplicates, sort, pin one family session,
     * look up room ids, default-pin families and fetch missing profiles.
     */
    fun updateTalkedList(messages: List<RecentContact>, isNewAdd: Boolean) {
        val service = NIMClient.getService(MsgService::class.java)
        // The !isNewAdd term makes this empty in incremental mode, so follow notices are saved
        // only for a full rebuild.
        val noUseData = listData.filter { it.customType == 1 && !isNewAdd }
        if (!isNewAdd) {
            listData.clear()
            // The adapter is told straight away that the list is now empty.
            view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()
        }

        if (!isAlive()) return
        val needRequestUids = arrayListOf<String>()
        val needRequestTeamInfo = arrayListOf<String>()
        for (messageIndex in messages.indices) {
            val message = messages[messageIndex]
            // Empty text contacts are removed from the SDK's recent list and skipped; empty
            // content on other message types passes through.
            if (message.msgType.value == MsgTypeEnum.text.value && "" == message.content) {
                //屏蔽掉空文本消息
                service.deleteRecentContact(message)
                continue
            } else {
                // When the last message is the user's own, the local P2P message's remote
                // extension decides visibility. A hiddenFromSession whose string form is "1" skips
                // the contact, while a missing key gives "null" and the contact stays. In merge
                // mode an existing row is then neither moved nor updated.
                if (message.fromAccount == UserManager.getInstance()?.userId) {
                    val localMessage = service.queryLastMessage(message.contactId, SessionTypeEnum.P2P)
                    val hiddenFromSession = localMessage?.remoteExtension?.get("hiddenFromSession")
                    if ("$hiddenFromSession" == "1") {
                        continue
                    }
                }
            }
            val contactId = message.contactId
            var isAdd = true
            var chatRecord: ChatRecord? = null
            // Matches the first row with this contactId that is not an add-friend row, so a
            // pending friend request and a chat with the same person stay as separate rows.
            if (listData.size > 0) {
                for (count in 0 until listData.size) {
                    if (listData[count] == null) continue
                    if (TextUtils.equals(listData[count].contactId, contactId) && !listData[count].isAddFriend) {
                        if (isNewAdd) {
                            chatRecord = listData.removeAt(count)
                            chatRecord?.also { listData.add(0, it) }
                        } else {
                            chatRecord = listData[count]
                        }
                        isAdd = false
                        break
                    }
                }
            }
            if (isAdd) {
                chatRecord = ChatRecord()
            }
            if (chatRecord == null) return
            chatRecord.contactId = message.contactId
            // The unread count is always taken from the SDK contact, replacing any earlier value
            // on a reused row.
            chatRecord.unreadCount = message.unreadCount
            // Both an avchat-type contact and a text message whose parsed custom JSON has type
            // "avchat" are previewed with the video-chat label.
            if (message.msgType.value == MsgTypeEnum.avchat.value) {
                chatRecord.content = getString(R.string.IM_MessageTypeChatVideo)
            } else {
                chatRecord.content = message.content
            }
            if (message.msgType == MsgTypeEnum.text) {
                val json = YxManager.parseCustomTextMsg(message.content ?: "")
                if (json?.getString("type") == "avchat") {
                    chatRecord.content = getString(R.string.IM_MessageTypeChatVideo)
                }
            }
            // Session type, message id and time are copied before the profile lookup, so they are
            // already set on a reused row even if the family branch below skips it.
            chatRecord.sessionType = message.sessionType
            chatRecord.recentMessageId = message.recentMessageId
            chatRecord.setTime(message.time)
            // 资料未缓存时只加入记录，内容稍后刷新
            var hasInfo = true
            // Family sessions take icon and name from the blocking team query. A family the SDK
            // does not know is skipped entirely; in merge mode a matched row has already been
            // moved to the top by then.
            if (message.sessionType == SessionTypeEnum.Team) {
                //群内消息
                val team = NIMClient.getService(TeamService::class.java).queryTeamBlock(contactId)
                if (team == null) {
                    continue
                } else {
                    chatRecord.avater = team.icon
                    chatRecord.chaterNick = team.name
                }
            } else {
                // Without a cached profile the id is queued for fetchUserInfo, and hasInfo false
                // leaves the SDK's raw preview text in place of the attachment-based text below.
                val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(contactId)
                if (userInfo == null) {
                    needRequestUids.add(contactId)
                    hasInfo = false
                } else {
                    chatRecord.avater = userInfo.avatar
                    // The account "no-reply" and the names "WinkChat" and "Cue" are all shown
                    // under the system-message label instead of their own name.
                    if (userInfo.account == "no-reply" || TextUtils.equals(userInfo.name, "WinkChat") || TextUtils.equals(userInfo.name, "Cue")) {
                        chatRecord.chaterNick = toText(R.string.IM_SystemMessage)
                    } else {
                        chatRecord.chaterNick = userInfo.name
                    }
                    // If the extension yields no UserInfoEx, only vip and is_official are reset.
                    // On a reused row, viplvl, effect_ids and gender keep their previous values.
                    val infoEx = Gson().fromJson(userInfo.extension, UserInfoEx::class.java)
                    if (infoEx != null) {
                        chatRecord.vip = infoEx.isVip()
                        chatRecord.is_official = infoEx.is_official
                        chatRecord.viplvl = infoEx.viplvl
                        chatRecord.effect_ids = infoEx.effect_ids
                        chatRecord.gender = userInfo.genderEnum == GenderEnum.MALE
                    } else {
                        chatRecord.vip = false
                        chatRecord.is_official = false
                    }

                }
            }
            if (hasInfo) {
                // Custom messages with an attachment are matched by class in this order, and the
                // first match sets the preview. Most system-style types also set system to true,
                // and an unmatched attachment is logged as JSON and shown with the unknown-type
                // label.
                if (message.msgType.value == MsgTypeEnum.custom.value && message.attachment != null) {
                    if (message.attachment is GiftPresenterAttachment) {//礼物暗恋消息
                        val presenterAttachment = message.attachment as GiftPresenterAttachment
                        // The wording depends on direction: a gift the user sent shows the donate
                        // text, and one from the other side shows the accept text.
                        if ((UserManager.getInstance().userId ?: "") == message.fromAccount) {
                            chatRecord.content = toText(R.string.IM_ReceiveGitfDonateMessage)
                        } else {
                            chatRecord.content = toText(R.string.IM_ReceiveGitfAcceptMessage)
                        }
                    } else if (message.attachment is GiftReceiptAttachment) {//礼物到账消息
                        val receiveAttachment = message.attachment as GiftReceiptAttachment
                        chatRecord.chaterNick = toText(R.string.IM_GiftMessage)
                        chatRecord.content = toText(R.string.IM_ReceiveGitfMessage)
                        chatRecord.system = true
                    } else if (message.attachment is SystemMsgAttachment) {
                        chatRecord.content = (message.attachment as SystemMsgAttachment).content
                        chatRecord.system = true
                    } else if (message.attachment is SystemUserInformAttachment) {
                        val informAttachment = message.attachment as SystemUserInformAttachment
                        chatRecord.content = toText(R.string.IM_systemRecommendUserTip)
                        chatRecord.system = true
                    } else if (message.attachment is SystemDiscountMsgAttachment) {
                        val discountMsgAttachment = message.attachment as SystemDiscountMsgAttachment?
                        chatRecord.content = discountMsgAttachment?.content
                    } else if (message.attachment is SystemLikedAttachment) {
                        val systemLikedAttachment = message.attachment as SystemLikedAttachment
                        chatRecord.content = systemLikedAttachment.user.name + toText(R.string.IM_systemLikedUserTip)
                        chatRecord.system = true
                    } else if (message.attachment is SystemUserSuggestedAttachment) { //人气美女上线
                        val attachment = message.attachment as SystemUserSuggestedAttachment
                        chatRecord.content = String.format(toText(R.string.IM_ReceiveOneSisterOnlineTip), attachment.name)
                        chatRecord.system = true
                    } else if (message.attachment is CallInfoAttachment) { //音视频消息
                        val callAttachment = message.attachment as CallInfoAttachment
                        chatRecord.content = toText(R.string.IM_MessageTypeChatVideo)
                    } else if (message.attachment is MutualLikedAttachment) {
                        chatRecord.mutual = true
                        chatRecord.content = toText(R.string.IM_LikedEachOtherTip)
                    } else if (message.attachment is RedpacketAttachment) {
                        chatRecord.content = (message.attachment as RedpacketAttachment).txt
                    } else if (message.attachment is GiftReceiveAttachment) {
                        // Direction is Out when the current user sent the message and In
                        // otherwise, and the attachment builds its text from that.
                        chatRecord.content = (message.attachment as GiftReceiveAttachment).getContent(
                            SampleApplicationLike.getApp(),
                            if (UserManager.getInstance().isMe(message.fromAccount)) MsgDirectionEnum.Out else MsgDirectionEnum.In
                        ).toString()
                    } else if (message.attachment is SecuritieAttachment) {
                        chatRecord.content = toText(R.string.RedPacket_CouponExpire)
                        chatRecord.system = true
                    } else if (message.attachment is FeedLikedAttachment) {
                        // Only feed type 1 replaces the preview; any other feed type keeps the SDK
                        // content but is still marked as a system row.
                        if ((message.attachment as FeedLikedAttachment).feed.type == 1) chatRecord.content = toText(R.string.Chat_FeedLikedDynumicLabel)
                        chatRecord.system = true
                    } else if (message.attachment is BeUnlockedAttachment) {
                        chatRecord.content = getString(R.string.Public_SomeoneYourPhoto, message.fromNick)
                        chatRecord.system = true
                    } else if (message.attachment is CommentAwardAttachment) {
                        chatRecord.content = getString(R.string.IM_ReceiveComment_feed, message.fromNick)
                        chatRecord.system = true
                    } else if (message.attachment is ReplyCommentAwardAttachment) {
                        chatRecord.content = getString(R.string.IM_ReceiveComment_comment, message.fromNick)
                        chatRecord.system = true
                    } else if (message.attachment is InviteAwardAttachment) {
                        // Scenes 1 to 4 each pick a task label. Any other scene leaves task empty,
                        // so the title is formatted with an empty string.
                        val scene = (message.attachment as InviteAwardAttachment).scene
                        var task = ""
                        when (scene) {
                            1 -> task = getString(R.string.IM_InviteAward_oneInvite)
                            2 -> task = getString(R.string.Live_TeamAward)
                            3 -> task = getString(R.string.IM_InviteAward_oneAward)
                            4 -> task = getString(R.string.Live_TeamRechargeAward)
                        }
                        chatRecord.content = getString(R.string.InviteAwardTitle, task)
                        chatRecord.system = true
                    } else if (message.attachment is GiveVipAttachment) {
                        val msg = (message.attachment as GiveVipAttachment).data
                        // data must be non-null here; a GiveVipAttachment without it throws.
                        chatRecord.content = msg!!.title
                    } else if (message.attachment is RoomInviteAttachment) {
                        chatRecord.content = getString(R.string.Live_VoiceChatInvitation)
                    } else if (message.attachment is FamilyInviteAttachment) {
                        chatRecord.content = getString(R.string.yzxxy_jzyq)
                    } else if (message.attachment is SysNotifyRoomAttachment) {
                        val attachment = message.attachment as SysNotifyRoomAttachment?
                        chatRecord.content = String.format(toText(R.string.Live_established_imMsg), attachment?.user?.name)
                        chatRecord.system = true
                    } else if (message.attachment is CPInviteAttachment) {
                        val attachment = message.attachment as CPInviteAttachment?
                        chatRecord.content = attachment?.data?.txt ?: ""
                    } else if (message.attachment is CPBreakUpAttachment) {
                        val attachment = message.attachment as CPBreakUpAttachment?
                        chatRecord.content = attachment?.data?.txt ?: ""
                    } else if (message.attachment is AlertAttachment) {
                        chatRecord.content = (message.attachment as AlertAttachment).title
                    } else if (message.attachment is FollowAttachment) {
                        val attachment = message.attachment as FollowAttachment?
                        chatRecord.content = getString(R.string.UserInfo_FollowedEachOtherTip, attachment?.user?.name)
                    } else if (message.attachment is TeamNotificationAttachment) {
                        val attachment = message.attachment as TeamNotificationAttachment?
                        val content = attachment?.getContent(chatRecord.chaterNick ?: "")
                        chatRecord.content = content.toString()
                    } else if (message.attachment is TeamInviteFriendAttachment) {
                        chatRecord.content = toText(R.string.jzqy_yqcy)
                    } else {
                        //未知的自定义消息类型
                        Log.d("List-unknown", message.attachment.toJson(false))
                        chatRecord.content = toText(R.string.IM_MessageTypeUnknow)
                    }
                } else if (message.msgType.value == MsgTypeEnum.custom.value) {
                    "unParseMsg:${message.content}}".e(javaClass.simpleName)
                    chatRecord.content = toText(R.string.IM_MessageTypeUnknow)
                } else if (message.msgType.value == MsgTypeEnum.tip.value) {
                    // Tip messages load their text with a blocking lookup by uuid. The preview is
                    // replaced only when exactly one message comes back.
                    val messages = service.queryMessageListByUuidBlock(arrayListOf(message.recentMessageId))
                    if (messages.nullSize() == 1) {
                        chatRecord.content = messages[0].content
                    }
                }
                // Non-text rows still showing either bracketed placeholder literal are relabelled
                // as unknown; text rows keep such content as typed.
                if (message.msgType != MsgTypeEnum.text && (chatRecord.content == "[自定义消息]" || chatRecord.content == "[提醒消息]")) chatRecord.content = toText(R.string.IM_MessageTypeUnknow)
            }
            // Only rows created in this pass are inserted: at the top when merging, at the end
            // when rebuilding. Matched rows were positioned earlier in the loop.
            if (isAdd) {
                if (isNewAdd)
                    listData.add(0, chatRecord)
                else
                    listData.add(chatRecord)
            }
        }
        if (needRequestTeamInfo.size > 0) {
            NIMClient.getService(UserService::class.java).fetchUserInfo(needRequestTeamInfo).setCallback(queryUserInfoBackCall)
        }
        //重新加入关注提醒记录
        for (record in noUseData) {
            listData.add(0, record)
        }
        // Counts how many rows share each contactId so that duplicates can be pruned.
        val map = HashMap<String, Int>()
        listData.forEach {
            if (map.containsKey(it.contactId)) {
                map[it.contactId] = map[it.contactId]!! + 1
            } else {
                map[it.contactId] = 1
            }
        }
        // Keeps a row if its contactId is unique, or if it is a customType 0 row among duplicates.
        // For example, a follow notice (customType 1) and a chat row (0) for the same id leave
        // only the chat row.
        listData.filter {
            val count = map[it.contactId]
            count == 1 || ((map[it.contactId] ?: 0) > 1 && it.customType == 0)
        }.sortedWith(TalkedListComparator()).also {
            listData.clear()
            listData.addAll(it)
            // Only family sessions that the SDK has stuck on top count. The first of them in
            // sorted order moves to index 0; other stuck sessions keep their sorted place.
            val hasStick = listData.filter {
                val service = NIMClient.getService(MsgService::class.java)
                if (it.sessionType == SessionTypeEnum.Team && service.isStickTopSession(it.contactId, it.sessionType)) {
                    true
                } else false
            }
            hasStick.getOrNull(0)?.also {
                listData.remove(it)
                listData.add(0, it)
            }
        }

        view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()
        // The audio-page variant skips the room-id lookup; all other cases run it over the rebuilt
        // rows.
        if (arguments?.getBoolean(FROM_AUDIO_PAGE, false) == true) {
        } else {
            refreshUsersAudioRoomInfo()
        }
        setDefTopSession()
        // 批量请求用户资料
        fetchUserInfo(needRequestUids)
    }

    /**
     * The file-level suspend function is imported as fetchUserInfoSuspend; with the same name, the
     * call here would resolve to this private method instead.
     */
    private fun fetchUserInfo(uids: List<String>) {
        if (uids.isEmpty()) return
        main { fetchUserInfoSuspend(uids) }
    }

    /**
     * For each family row not yet stuck on top, the member record is read (blocking) and handed to
     * the suspend overload. That overload pins the family once and marks the member extension
     * defTop "1", so a family already marked is never pinned again.
     */
    private fun setDefTopSession() {
        var isNeedDelayUpdateData = false
        val teamChatRecords: List<ChatRecord> = listData.filter {
            it.sessionType == SessionTypeEnum.Team
        }
        val teamIds = arrayListOf<String>()
        teamChatRecords.forEach {
            teamIds.add(it.contactId)
        }
        val teamService = NIMClient.getService(TeamService::class.java)
        val msgService = NIMClient.getService(MsgService::class.java)
        teamIds.forEach {
            if (!msgService.isStickTopSession(it, SessionTypeEnum.Team)) {  //群未被置顶
                val myTeamInfo = teamService.queryTeamMemberBlock(it, UserManager.getInstance().userId)
                main {
                    val hasUpdate = Ref.BooleanRef()
                    setDefTopSession(Ref.ObjectRef<TeamMember>().apply { element = myTeamInfo }, teamService, it, msgService, hasUpdate)
                    if (hasUpdate.element) isNeedDelayUpdateData = true
                }
            }
        }
        if (isNeedDelayUpdateData) this.delayUpdateList()
    }

    /**
     * After 1500 ms, if the fragment is still alive, merges a blocking recent-contact query in
     * incremental mode.
     */
    fun delayUpdateList() {
        HandlerPool.postDelayed(1500) {
            if (!isAlive()) return@postDelayed
            updateTalkedList(NIMClient.getService(MsgService::class.java).queryRecentContactsBlock(), true)
        }
    }

    override fun monResume() {
        super.monResume()
        // Sets the P2P chatting account to ALL while the list is visible; monPause sets it back to
        // NONE.
        NIMClient.getService(MsgService::class.java).setChattingAccount(
            MsgService.MSG_CHATTING_ACCOUNT_ALL,
            SessionTypeEnum.P2P
        )
        if (have_new_msg) {
            updateData()
        }
        have_new_msg = false
        val userManager = UserManager.getInstance()
        if (userManager.isLogin()) {
            // Requested only when logged in; the result goes to UnreadCountResult, which receives
            // this fragment in all three arguments.
            iPost.unreadCount("[1,3,7]").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(UnreadCountResult(this@MessageFragment2,this@MessageFragment2,this@MessageFragment2))
        }
    }

    /**
     * Reads the cached "follows" entries. Blacklisted users are dropped from this copy and from
     * the cache, and the follow state of the rest is then asked from the server.
     */
    private fun refreshFollowMsg() {
        val follow: MutableList<PushUserBean>? = CacheManager.getArray("follows", PushUserBean::class.java)?.toMutableList()
        if (follow.nullSize() > 0) {
            val iterator = follow!!.iterator()
            while (iterator.hasNext()) {
                val index = iterator.next()
                val isNeedRemove = NIMClient.getService(FriendService::class.java).isInBlackList(index?.user?.id).also {
                    // The cache copy is rewritten asynchronously, while iterator.remove below
                    // trims the list that is sent to the server.
                    if (it) removeAddFriendedChatRecordBySp(index?.user?.id)
                }
                if (isNeedRemove) iterator.remove()
            }
            // Ids are sent in the same order as follow, and FollowStateCallback pairs each result
            // with follow by that index.
            iPost.rxGetFollowPeerState(follow.map { it?.user?.id }.toJson()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(FollowStateCallback(this@MessageFragment2,this@MessageFragment2, follow))
        }
    }

    override fun monPause() {
        super.monPause()
        have_new_msg = false
        // This is the NONE half of the pair started in monResume.
        NIMClient.getService(MsgService::class.java).setChattingAccount(
            MsgService.MSG_CHATTING_ACCOUNT_NONE,
            SessionTypeEnum.P2P
        ) //设置当前聊天为：empty,用来判断通知栏是否提示
    }

    /**
     * Adds a follow-notice row (customType 1, isAddFriend, unreadCount 0) unless any row, of any
     * kind, already has this contactId. Returns at once for a null bean or a fragment that is not
     * alive.
     */
    fun requestFollow(pushUserBean: PushUserBean?) {
        if (pushUserBean == null || !isAlive()) return
        var isContain = false
        for (count in 0 until listData.size) {
            if (TextUtils.equals(listData[count].contactId, pushUserBean.user?.id)) {
                isContain = true
                break
            }
        }
        if (isContain) return
        val chatRecord = ChatRecord()
        chatRecord.customType = 1
        chatRecord.messageId = 0;
        chatRecord.contactId = pushUserBean.user.id
        chatRecord.unreadCount = 0
        chatRecord.isAddFriend = true
        chatRecord.content = getString(R.string.IM_StardToFollowYou, pushUserBean.user.name)
        val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(pushUserBean.user.id)
        // A missing profile or an empty avatar goes to the server, and RequestFollowCallback completes
        // the row from there.
        if (userInfo == null || TextUtils.isEmpty(userInfo.avatar)) {
            iPost.rxGetUserInfo(pushUserBean.user?.id ?: "", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(RequestFollowCallback(this@MessageFragment2,this@MessageFragment2, pushUserBean, chatRecord))
        } else {
            chatRecord.avater = userInfo.avatar
            chatRecord.chaterNick = userInfo.name
            // The VIP fields and gender are copied only when the extension parses; otherwise they
            // keep ChatRecord's defaults.
            val infoEx = Gson().fromJson(userInfo.extension, UserInfoEx::class.java)
            if (infoEx != null) {
                chatRecord.vip = infoEx.isVip()
                chatRecord.viplvl = infoEx.viplvl
                chatRecord.gender = userInfo.genderEnum == GenderEnum.MALE
                chatRecord.effect_ids = infoEx.effect_ids
            }
            val richFollow = view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)
            // The row is inserted only while the recycler view exists; otherwise it is dropped.
            if (richFollow != null) {
                listData.add(0, chatRecord)
                richFollow.notifyDataSetChanged()
            }
        }
    }

    /**
     * Rewrites the cached "follows" list without the entries that match contactId. The class-level
     * lock serializes concurrent calls, such as one per entry from FollowStateCallback, so their
     * read-modify-write steps cannot overwrite each other. An absent cache returns without
     * writing.
     */
    fun removeAddFriendedChatRecordBySp(contactId: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            synchronized(MessageFragment2::class.java) {
            val array =
                CacheManager.getArray("follows", PushUserBean::class.java)
            array ?: return@launch
            val dataList = array.toMutableList()
            dataList.iterator().apply {
                while (hasNext()) {
                   val bean = this.next()
                    val equalsId = bean.equalsId(contactId)
                    if (equalsId) {
                        remove()
                    }
                }
            }
            // The filtered list replaces the cached array in full.
            CacheManager.put("follows", dataList)
            }
        }
    }

    override fun monDestroy() {
        super.monDestroy()
        // Undoes the registerListener call made in initView.
        UserManager.getInstance().unregisterListener(this)
    }

    /**
     * Only LOGINED triggers work: a full reload and a follow refresh. All other states leave the
     * list as it is.
     */
    override fun onLoginStateChange(loginState: UserManager.LoginState?) {
        when (loginState) {
            UserManager.LoginState.LOGINED -> {
                updateData()
                refreshFollowMsg()
            }
            else -> {
            }
        }
    }


    /**
     * Posts every row's contactId as JSON and sets each row's roomId from the returned map, with 0
     * for ids that are absent. For example, a map holding only a→12 gives row a 12 and row b 0. An
     * empty list returns before any request.
     */
    fun refreshUsersAudioRoomInfo() {
        if (listData.isEmpty()) return
        main {
            val usersRoomid: HashMap<String, Int> =
                iPost.room_getUsersRoomid(listData.map { it.contactId }.toJson()).checkAndGet()
            listData.forEach {
                it.roomId = usersRoomid[it.contactId] ?: 0
            }
            view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()
        }
    }

    /**
     * Result i belongs to pushUserBeans[i]. follow_state 3 adds a follow-notice row through
     * requestFollow; any other state, or a null entry, removes that user from the cache.
     */
    private inner class FollowStateCallback(
        val observable: INetObserver, observer: INetObserver, val pushUserBeans: List<PushUserBean>
    ) : NetResult<List<FollowStateBean>>(observer) {
        override fun onSuccess(result: List<FollowStateBean>) {
            // Casting to nullable elements lets the null check below cover missing entries.
            result as List<FollowStateBean?>
            result.forEachIndexed { index, followStateBean ->
                if (followStateBean != null && followStateBean.follow_state == 3) {
                    requestFollow(pushUserBeans.getOrNull(index))
                } else {
                    removeAddFriendedChatRecordBySp(pushUserBeans[index].user.id)
                }
            }

        }
    }

    /**
     * Completes a follow-notice row from the server profile. The list is checked again because a
     * row for this id may have been added while the request was pending.
     */
    private inner class RequestFollowCallback(
        val observer: INetObserver,
        observer1: INetObserver,
        val pushUserBean: PushUserBean,
        val chat: ChatRecord
    ) : NetResult<UserInfo>(observer1) {
        override fun onSuccess(result: UserInfo) {
            // 添加好友之前，先判断好友是否已经存在
            val existingRecord = listData.filter { it.contactId == pushUserBean.user?.id }.firstOrNull()
            existingRecord ?: let {// 好友不存在的时候，添加新数据
                // A profile without a photo, or an activity that is gone or finishing, drops the
                // row.
                val photo = result.photo ?: return
                if (activity == null || activity!!.isFinishing) return


                chat.avater = photo.small_url
                chat.chaterNick = result.name
                chat.vip = result.vip
                chat.viplvl = result.viplvl
                // The server gender value is compared with GenderEnum.MALE's numeric value.
                chat.gender = result.gender == GenderEnum.MALE.value

                // 这个可能已经不在上面了
                if (isAlive()) {
                    if (view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView) != null) {
                        listData.add(0, chat)
                        view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)
                            ?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Uses the cached member or, if there is none, fetches it synchronously on the IO dispatcher.
     * It stops when there is still no member or when defTop is already "1". Otherwise it sticks
     * the family on top, sets hasUpdate and writes defTop "1" into a copy-or-new extension map.
     */
    private suspend fun setDefTopSession(
        member: Ref.ObjectRef<TeamMember>,
        teamService: TeamService,
        teamId: String,
        msgService: MsgService,
        hasUpdate: Ref.BooleanRef
    ) {
        if (member.element == null) {
            member.element = withIO {
                val data = NIMClient.syncRequest(
                    teamService.queryTeamMember(
                        teamId,
                        UserManager.getInstance().userId
                    )
                ).data
                data
            }
        }
        if (member.element == null) return
        if ((member.element!!.extension?.get("defTop")?: "") == "1") return
        msgService.addStickTopSession(teamId, SessionTypeEnum.Team, null)

        hasUpdate.element = true
        val extension = member.element!!.extension ?: HashMap()
        extension["defTop"] = "1"
        teamService.updateMyMemberExtension(teamId, extension)
    }

    /**
     * Orders rows by time parsed as Long, ascending, with a null or non-numeric time counted as 0.
     * For example, "50" versus "x" compares 50 with 0, so the "x" row sorts first.
     */
    class TalkedListComparator : Comparator<ChatRecord> {
        override fun compare(o1: ChatRecord, o2: ChatRecord): Int {
            return (o1.time?.toLongOrNull() ?: 0).compareTo(o2.time?.toLongOrNull() ?: 0)
        }
    }
}
