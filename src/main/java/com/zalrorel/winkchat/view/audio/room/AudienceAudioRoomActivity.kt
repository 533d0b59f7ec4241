package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.audio.room.model.SimpleUser

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.module.gift.IActiveListener
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.audio.room.adapter.DynamicExpressionAdapter
import com.zalrorel.winkchat.view.audio.room.adapter.MessageAdapter
import com.zalrorel.winkchat.view.audio.room.callback.MsgListChangeCallback
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * The room screen as any member sees it: seats, the chat list and its input, emoji, dynamic
 * expressions and gifts. AudioRoomActivity adds the music panel and the plugins. Written from its
 * callers: the click listeners and callbacks of this package take it as their activity.
 */
abstract class AudienceAudioRoomActivity : BaseAudioRoomActivity(), IActiveListener, MsgListChangeCallback {

    override fun getLayoutId(): Int = R.layout.activity_audio_room

    /** The room's chat list; the input listeners scroll to its last item. */
    val msgAdapter: MessageAdapter by lazy(LazyThreadSafetyMode.NONE) { MessageAdapter(this) }

    /** Messages that arrived while the list was scrolled away from its end. */
    var unReadMsgCount = 0

    /** True once the first request of a gift combo has come back. */
    var firstGiftResult = false

    /** Set while a user card is being fetched, so further avatar taps are ignored. */
    var flag = false

    var roomUserInfoDialog: RoomUserInfoDialog? = null

    /** Html wrapper of the items of the bottom menus (String.format with the item text). */
    val bottomListDialogItemWrapper = "<font color=\"#333333\"><b>%s</b></font>"

    override fun initView() {
        findViewById<RecyclerView>(R.id.message_list).apply {
            layoutManager = LinearLayoutManager(this@AudienceAudioRoomActivity)
            adapter = msgAdapter
        }
        msgAdapter.setMsgList(RoomMessageManager.getInstance().allMsg)
        RoomMessageManager.getInstance().registerMsgListChangeCallback(this)
        findViewById<View>(R.id.avatar).setOnClickListener(FirstSeatClickListener(findViewById(R.id.avatar), 0, 500, this))
        findViewById<View>(R.id.viceAvatar).setOnClickListener(NinthSeatClickListener(findViewById(R.id.viceAvatar), 0, 500, this))
        findViewById<MicrophoneListView>(R.id.micList).onItemClick { seat, index ->
            if (seat.locked) doOnLockedMicClick(index) else if (seat.user == null) doOnEmptyMicrClick(index) else onAvatarClick(seat.user!!.id)
        }
        findViewById<View>(R.id.invite).setOnClickListener(InviteClickListener(findViewById(R.id.invite), 0, 500, this))
        findViewById<View>(R.id.gift).setOnClickListener(GiftClickListener(findViewById(R.id.gift), 0, 500, this))
        findViewById<View>(R.id.emoji).setOnClickListener(DynamicExpressionClickListener(findViewById(R.id.emoji), 0, 500, this))
        findViewById<View>(R.id.more_message).setOnClickListener(MoreMessageClickListener(findViewById(R.id.more_message), 0, 500, this))
        findViewById<View>(R.id.waiting_mic).setOnClickListener(WaitingMicClickListener(findViewById(R.id.waiting_mic), 0, 500, this))
        findViewById<View>(R.id.lineClick).setOnClickListener { lineClickDonate() }
        initInput()
    }

    override fun initInput() {
        findViewById<View>(R.id.input_alert).setOnClickListener(InputOpenClickListener(findViewById(R.id.input_alert), 0, 500, this))
        findViewById<View>(R.id.input_emoji).setOnClickListener(EmojiToggleClickListener(findViewById(R.id.input_emoji), 0, 500, this))
        findViewById<View>(R.id.send).setOnClickListener(OnPreventSendClickListener(findViewById(R.id.send), 0, 500, this))
        findViewById<View>(R.id.input).setOnClickListener { ShowInputKeyboardAction(InitInputClick(this)).invoke() }
        findViewById<EditText>(R.id.input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendInputMessage()
                true
            } else false
        }
    }

    /** Sends the typed text to the room and clears the input; blank text sends nothing. */
    fun sendInputMessage() {
        val input = findViewById<EditText>(R.id.input)
        val text = input.text.toString()
        if (text.isBlank()) return
        RoomMessageManager.getInstance().sendTextMsg(text)
        input.setText("")
        scrollToPosition(true)
    }

    /**
     * Scrolls the chat list to its last item. Without force it scrolls only when the list already
     * shows its end; otherwise the unread count grows and the "new messages" label shows it.
     */
    fun scrollToPosition(force: Boolean) {
        val list = findViewById<RecyclerView>(R.id.message_list)
        val moreMessage = findViewById<TextView>(R.id.more_message)
        if (force || !list.canScrollVertically(1)) {
            unReadMsgCount = 0
            moreMessage.visibility = View.GONE
            if (msgAdapter.itemCount > 0) list.scrollToPosition(msgAdapter.itemCount - 1)
        } else {
            unReadMsgCount++
            moreMessage.text = "$unReadMsgCount" + getString(R.string.Live_numNewMsg)
            moreMessage.visibility = View.VISIBLE
        }
    }

    /** The room's dynamic expressions from the config, in a bottom grid. */
    fun showDynamicExpressionDialog() {
        val emotions = Config.getConfig()?.result?.room?.emotions ?: return
        val list = RecyclerView(this).apply {
            layoutManager = GridLayoutManager(this@AudienceAudioRoomActivity, 4)
            adapter = DynamicExpressionAdapter(emotions.toMutableList(), this@AudienceAudioRoomActivity)
        }
        dynamicExpressionDialog = Dialog(this).apply {
            setContentView(list)
            show()
        }
    }

    /**
     * Tap on an empty seat (index is the seat number minus one). Managers get the seat menu;
     * members ask for the seat, through the waiting list when it is shown.
     */
    fun doOnEmptyMicrClick(index: Int) {
        if (userStyle == RoomUserStyle.GUEST) {
            showCustomToast(getString(R.string.Live_Only_Family_Use))
            return
        }
        if (userStyle.isManager) {
            val items = arrayListOf<String>()
            if (MicrListManager.linkState != LinkState.LINKED) items.add(getString(R.string.Live_OnMic))
            items.add(getString(R.string.Live_InviteOnMic))
            items.add(getString(R.string.Live_LockMic))
            items.add(getString(R.string.Live_MicOrderSetting))
            showBottomMenu(items, EmptyMicrItemCallback(this, index))
        } else {
            showApplyMicrListPop(MicrListManager.linkState == LinkState.REQUESTING, index)
        }
    }

    /** Tap on a locked seat: managers get the locked-seat menu, others are told it is locked. */
    fun doOnLockedMicClick(index: Int) {
        if (userStyle.isManager) {
            val items = arrayListOf(
                getString(R.string.Live_UnlockMic),
                getString(R.string.Live_OnMic),
                getString(R.string.Live_ClearCharm),
                getString(R.string.Live_SetHostOrBoss)
            )
            showBottomMenu(items, LockedMicClickListener(this, index))
        } else {
            showCustomToast(getString(R.string.Live_LockMic))
        }
    }

    private fun showBottomMenu(items: List<String>, callback: BottomListDialog.CallbackResId) {
        BottomListDialog(this).apply {
            setItemList(items.map { Html.fromHtml(String.format(bottomListDialogItemWrapper, it)) })
            setCancelTxt(Html.fromHtml(String.format(bottomListDialogItemWrapper, getString(R.string.Common_Cancel))))
            setCallbackResId(callback)
            show()
        }
    }

    /** Asks before clearing the charm of seat index + 1. */
    fun clearMikeCharmFromIndex(index: Int) {
        RoomConfirmDialog(this, getString(R.string.Live_ClearCharm), getString(R.string.Live_ClearCharm),
            getString(R.string.Common_Sure), getString(R.string.Common_Cancel)).apply {
            setCallback(ClearMikeCharmCallback(this@AudienceAudioRoomActivity, index))
            show()
        }
    }

    /** Fetches the user and opens the user card; managers get the seat and member buttons. */
    fun onAvatarClick(userId: String) {
        if (flag) return
        flag = true
        val linkState = Ref.ObjectRef<LinkState>()
        linkState.element = MicrListManager.linkState
        val menuList = arrayListOf<String>()
        // Managers get the member buttons on anyone's card but their own and the owner's.
        if (userStyle.isManager && !UserManager.getInstance().isMe(userId) && userId != chatRoomInfo.user?.id) {
            menuList.add(getString(R.string.Live_KickOut))
            menuList.add(getString(if (RoomInfoManager.getInstance().isMute(userId)) R.string.Live_CancelMute else R.string.ChatRoom_Mute))
            val seat = MicrListManager.queryMicrStatus(userId)
            if (seat.state == LinkState.LINKED) menuList.add(getString(if (seat.mute > 0) R.string.Live_MicPhoneOpen else R.string.Live_MicPhoneClose))
            if (userStyle == RoomUserStyle.OWNER && !RoomInfoManager.getInstance().hostList.contains(SimpleUser(userId))) menuList.add(getString(R.string.room_set_host))
        }
        iPost.rxGetUserInfo(userId, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AvatarUserInfoResult(this, menuList, linkState, this))
    }

    /** The waiting-list popup reports a sent or a withdrawn request. */
    fun onApplyMircSucess() {
        showCustomToast(getString(R.string.Live_DoSuccess))
        onWaittingMicrListChange()
    }

    fun onCancelApplyMircSucess() {
        showCustomToast(getString(R.string.Live_DoSuccess))
        onWaittingMicrListChange()
    }

    override fun onWaittingMicrListChange() {
        findViewById<TextView>(R.id.waiting_mic).text = "${waitingMicroPopupWindow?.getWaittingCount() ?: 0}"
    }

    /** Plays the first queued entrance: the nick above the seats and the entrance animation. */
    override fun memberInAnim() {
        if (memberInList.isEmpty() || isFinishing) return
        val entry = memberInList.removeAt(0)
        findViewById<TextView>(R.id.miniMemberInNick).text = entry.first
        val iv = findViewById<SVGAImageView>(R.id.memberInSvgaIv)
        SVGAParser(this).decodeFromURL(URL(entry.second), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                iv.setVideoItem(videoItem)
                iv.startAnimation()
            }

            override fun onError() {
                memberInAnim()
            }
        })
    }

    /** Shows the combo button after the first gift of a combo; taps send the gift again. */
    fun showLineClickView() {
        val lineClick = findViewById<View>(R.id.lineClick)
        lineClick.visibility = View.VISIBLE
        lineClick.postDelayed({
            lineClick.visibility = View.GONE
            stopLineClickDonate()
        }, 3000L)
    }

    /** The room's message list changed: show it, keeping the end in view if it was there. */
    override fun onMsgListChange(msgList: List<ChatMessage>) {
        msgAdapter.setMsgList(msgList)
        msgAdapter.notifyDataSetChanged()
        scrollToPosition(false)
    }

    /** Integer.MAX_VALUE is a sent message (the manager has added it to the list). */
    override fun onSendMsgResult(code: Int, msg: ChatRoomMessage) {
        if (code == Int.MAX_VALUE) {
            scrollToPosition(true)
        } else {
            showCustomToast(getString(R.string.Error_MessageSendFailed))
        }
    }

    /**
     * Slides the follow prompt in from the left; it slides out 5 s later, or at once when the
     * user follows from it.
     */
    override fun showFollowMsg(user: UserInfo) {
        val followMsg = findViewById<ConstraintLayout>(R.id.followMsg)
        val width = resources.displayMetrics.widthPixels.toFloat()
        val outAnim = AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(followMsg, "translationX", 0f, -width))
            duration = 300L
        }
        val inAnim = AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(followMsg, "translationX", -width, 0f))
            duration = 300L
        }
        inAnim.addListener(FollowMsgAnimatorListener(this, outAnim, this))
        followMsg.setOnClickListener(FollowMsgClickListener(followMsg, 0, 500, this, user, outAnim))
        inAnim.start()
    }

    override fun monDestroy() {
        RoomMessageManager.getInstance().unregisterMsgListChangeCallback(this)
        super.monDestroy()
    }

    /** Level drawables of the chat rows were rebuilt: rebind the rows. */
    fun coinAndCharmLevelDrawableRefreshed() {
        msgAdapter.notifyDataSetChanged()
    }

    override fun close() = Unit

    override fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int) {
        main {
            startDonate(gift, ids, number, this@AudienceAudioRoomActivity)
        }
    }

    override fun onClickSendGift(userInfo: UserInfo) {
        GiftDialog.roomShow(this, mutableListOf(MicrUserInfo(userInfo.id, userInfo.name, userInfo.photo.small_url, 0)), this, isSingleMode())
    }

    /** A member button of the user card (its label): kick and mute ask first, unmute goes at once. */
    override fun onBottomBtnClick(userInfo: UserInfo, index: String, isSelf: Boolean) {
        when (index) {
            getString(R.string.Live_KickOut) -> RoomConfirmDialog(this, index, userInfo.name, index, getString(R.string.Common_Cancel)).apply {
                setCallback(KickMemberCallback(userInfo))
                show()
            }
            getString(R.string.ChatRoom_Mute) -> RoomConfirmDialog(this, index, userInfo.name, getString(R.string.Common_Cancel), index).apply {
                setCallback(MuteMemberCallback(userInfo))
                show()
            }
            getString(R.string.room_set_host) -> RoomConfirmDialog(this, index, userInfo.name, getString(R.string.Common_Cancel), index).apply {
                setCallback(SetHostCallback(userInfo))
                show()
            }
            getString(R.string.Live_CancelMute) -> RoomInfoManager.getInstance()?.cancelChatRoomMute(userInfo.id)
            getString(R.string.Live_MicPhoneClose), getString(R.string.Live_MicPhoneOpen) -> muteUnmuteMicr(userInfo.id, index == getString(R.string.Live_MicPhoneClose))
        }
    }
}
