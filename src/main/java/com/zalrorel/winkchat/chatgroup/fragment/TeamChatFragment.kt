/*
 * Runs a team chat screen on the IM SDK: it pages stored history in from the top, takes new
 * messages at the bottom, and sends text, image, emoji and gift messages. History from queryOldMsg
 * and live messages from incomingMessage both go through addMsg, which filters what the adapter
 * supports and inserts time-separator rows into msgList. Outgoing messages go through sendMsg,
 * which first shows them locally and then queues them for the SDK. The status observer registered
 * in initView refreshes rows and is removed in monDestroyView. teamInfo loads asynchronously, so
 * its readers check that it is initialized.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.busBeans.TeamNotification
import com.zalrorel.winkchat.bus.rxBus
import com.zalrorel.winkchat.chatgroup.ChatPopupMenu
import com.zalrorel.winkchat.chatgroup.TeamSettingActivity
import com.zalrorel.winkchat.chatgroup.adapter.TeamChatAdapter
import com.zalrorel.winkchat.chatgroup.beans.TeamMsgItem
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.emoji.EmoticonListener
import com.zalrorel.winkchat.event.SoftKeyBoardListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ShowPhoto
import com.zalrorel.winkchat.model.beans.DonatedCallback
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.extension.Event
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.model.extension.TeamNotificationAttachment
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.get
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.addOnKeyBoardShowListener
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.selectPhotoByPermissionsCameraAndSd
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.family.AddFamilyMemberA
import com.zalrorel.winkchat.view.family.FamilyActivity
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.previewlibrary.GPreviewBuilder

import kotlinx.android.synthetic.main.fragment_team_chat.*

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen state lives in this fragment: msgList and mAdapter hold the shown rows, msgAnchorTime
 * marks the paging point for history, and the emoji panel, photo picker and mute timer all act on
 * chat_input.
 */
class TeamChatFragment:NewBaseFragment() {
    companion object {
        const val TEAM_NAME = "team_name"
        const val TEAM_ID = "team_id"
    }
    var fromAudioPage:Boolean = false

    private lateinit var waitReceiveGiftUserInfo:NimUserInfo

    //创建群组时 userTblist == null，如果没有保存会造成崩溃
    internal lateinit var teamInfo: Team

    //设置页返回 RESULT_OK 时清空本地消息列表
    internal val launchActivity: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            mAdapter.replaceData(emptyList())
            // The team's recent contact is re-created empty with the current time, so the cleared
            // session still exists locally.
            msgService.createEmptyRecentContact(teamId, SessionTypeEnum.Team, 0L, System.currentTimeMillis(), true)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_team_chat

    override fun initView(rootView: View) {
        super.initView(rootView)
        // When the fragment is shown from the audio page, it takes a click catcher on its root and
        // a different title background.
        fromAudioPage = requireArguments().getBoolean("from_audio_page", false)
        if(fromAudioPage){
            //拦截点击，避免穿透到下层页面
            rootView.setOnClickListener { }
            requireView().findViewById<ConstraintLayout>(R.id.titleLayout).setBackgroundResource(R.drawable.audio_msg_fragment_bg)
        }
        // Team info and mute status are requested before history loads; both run asynchronously,
        // so nothing below may assume teamInfo is set.
        updateTeamInfo()
        queryMuteStatus()
        //清空群未读消息
        msgService.clearUnreadCount(teamId, SessionTypeEnum.Team)
        requireView().findViewById<TextView>(R.id.titleName).text = requireArguments().getString(TEAM_NAME)

        // Pulling down at the top of the list loads the next older page; pulling up does nothing
        // because new messages arrive through incomingMessage.
        msgListView.setOnUpAndDownListener(object: OnUpAndDownListener {
            override fun down() {
                queryOldMsg()
            }
            override fun up() {
            }
        })

        msgListView.setAdapter(mAdapter)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            (adapter.getItem(position) as? TeamMsgItem)?.let {
                when(view.id) {
                    R.id.avatar -> clickAvatarEvent(it)
                    R.id.inviteFriend -> {
                        val intent = Intent()
                        intent.setClass(requireContext(), AddFamilyMemberA::class.java)
                        startActivity(intent)
                    }
                    R.id.img -> {
                        showMsgPhoto(it.imMsg!!, position)
                    }
                    // The sendFail icon resends the same IMMessage when the user is still a
                    // member; sendMsg finds its uuid in msgList and only marks it sending again.
                    // Otherwise a local tip is saved instead, with unread counting off.
                    R.id.sendFail -> {
                        //判断是否是群成员
                        if (teamService.queryTeamMemberBlock(teamId, UserManager.getInstance().userId)?.isInTeam == true) {
                            sendMsg(it.imMsg!!)
                        } else {
                            // The tip is written only when msgList already has at least one real
                            // message row.
                            msgList.lastOrNull{it.imMsg != null}?.let { item ->
                                val tip = MessageBuilder.createCustomMessage(teamId, SessionTypeEnum.Team, TeamNotificationAttachment.createLocalTipAttachment(R.string.qntz_nybsgjzcy))
                                val customMessageConfig = CustomMessageConfig().apply { enableUnreadCount = false }
                                tip.config = customMessageConfig
                                msgService.saveMessageToLocal(tip, true)
                            }
                        }
                    }
                }
            }
        }
        // A long press opens the item menu only on text or image views and consumes the event; any
        // other view, or a row that is not a TeamMsgItem, returns false so default handling
        // continues.
        mAdapter.setOnItemChildLongClickListener { adapter, view, position ->
            (adapter.getItem(position) as? TeamMsgItem)?.let {
                when (view.id) {
                    //长按文本、图片
                    R.id.content, R.id.img -> {
                        showItemMenu(it.imMsg!!, position, view)
                        true
                    }
                    else -> {
                        false
                    }
                }
            }?:run { false }
        }
        // Registered here and unregistered in monDestroyView with the same observer instance; both
        // calls must stay paired or updates keep reaching a destroyed view.
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(msgStatusObserver, true)

        msgListView.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every row gets 10dp above it, which spaces messages and time rows evenly.
                outRect.top = 10.dp.toInt()
            }
        })
        msgListView.recyclerView.setPadding(0, 0, 0, 20.dp.toInt())
        // With clipToPadding off, the 20dp bottom padding shows as empty space below the last
        // message instead of clipping rows while scrolling.
        msgListView.recyclerView.clipToPadding = false
        // The first call uses msgAnchorTime = Long.MAX_VALUE, so it loads the newest 20 stored
        // messages.
        queryOldMsg()

        requireView().findViewById<ImageView>(R.id.menu).click { showMenu() }
        setViewListener()

        // When the family request completes, the whole adapter is redrawn so rows can pick up the
        // new data.
        iPost.family_family(teamId).get(this) { mAdapter.notifyDataSetChanged() }

        // Team change events from the bus reload teamInfo, but only while the fragment is alive.
        rxBus<TeamNotification> { if (isAlive()) updateTeamInfo() }
    }

    private fun clickAvatarEvent(item: TeamMsgItem) {
        // The avatar dialog needs teamInfo, so taps before the first updateTeamInfo finishes are
        // ignored.
        if(!this::teamInfo.isInitialized) return
        userService.getUserInfo(item.userId)?.let { userInfo ->
            UserInfoDialog.newInstance(teamInfo, userInfo).apply {
                viewClick = View.OnClickListener { _ ->
                    dismiss()
                    // The dialog's click closes it and appends an "@name " mention with a trailing
                    // space to the input, keeping any text already typed.
                    chat_input.append("@${userInfo.name} ")
                }
            }.show(childFragmentManager)
        }
    }

    private fun updateTeamInfo(){
        main(this) {
            // teamInfo is assigned only when the query returns a team; if it returns null, an
            // earlier value stays in place, or the field stays uninitialized.
            teamService.queryTeamBlock(teamId)?.let { teamInfo = it }
        }
    }

    internal fun showMenu() {
        BottomListDialog(requireContext()).apply {
            val color = Color.parseColor("#333333")
            setItemTextSize(16)
            setItemTextColor(color)
            setCancelTextSize(16)
            setCancelTextColor(color)
            setCancelTextBold(true)
            // Membership is read again each time the menu opens. Members get three items and
            // non-members only one, so ShowMenuCallback receives isInTeam to tell what each index
            // means.
            val isInTeam = teamService.queryTeamMemberBlock(teamId, UserManager.getInstance().userId)?.isInTeam == true
            if (isInTeam) {
                setItemList(
                    R.string.jzqy_jzxx,
                    R.string.jzqy_qlsz,
                    R.string.jzqy_ts
                )
            } else {
                setItemList(R.string.jzqy_ts)
            }

            setCallback(ShowMenuCallback(isInTeam, this@TeamChatFragment))
        }.show()
    }

    internal fun translateTxtMsg(msg: IMMessage, position:Int) {
        msg.content?.let {
            // Only the first two letters of the app language code are sent; for example "ar"
            // becomes "ara" and "en_US" becomes "en".
            val code = LanguageManager.code.take(2).let {
                //翻译接口中阿拉伯语使用 ara
                if (it == "ar") "ara" else it
            }
            iPost.rxTranslate(it, code).get(this) { result ->
                msg.localExtension = mapOf<String, Any>("translate" to result)
                msgService.updateIMMessage(msg)
                mAdapter.notifyItemChanged(position)
            }

        }
    }

    private fun showItemMenu(msg: IMMessage, position: Int, view: View) {
        ChatPopupMenu(requireContext()).apply {
            // Text messages get Delete, Copy and Translate at indexes 0, 1 and 2. Other types only
            // get Delete, so their callback can only receive 0.
            if (msg.msgType == MsgTypeEnum.text) {
                setItemList(
                    getString(R.string.Common_Delete),
                    getString(R.string.Chat_Copy),
                    getString(R.string.IM_Translate)
                )
            } else {
                setItemList(getString(R.string.Common_Delete))
            }
            setCallback { index ->
                dismiss()
                when (index) {
                    0 -> {
                        msgService.deleteChattingHistory(msg)
                        // The message is removed from local history and the row is removed at the
                        // position captured when the menu opened.
                        mAdapter.remove(position)
                    }
                    1 -> {
                        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, msg.content))
                    }
                    2 -> translateTxtMsg(msg, position)
                }
            }
        }.run {
            // The popup is placed above the pressed view, centered horizontally. For example, a
            // 300px wide, 90px tall popup over a 200px wide, 120px tall view gives offX = 150 -
            // 100 = 50, so it is shown at x -50 and y -120 - 90 = -210. If the popup is not
            // measured yet, it falls back to 45dp height and no x shift.
            val offY = if (contentView.measuredHeight > 0) contentView.measuredHeight else 45.dp.toInt()
            val offX = if (contentView.measuredWidth > 0) contentView.measuredWidth / 2f - view.width / 2f else 0f
            showAsDropDown(view, -offX.toInt(), -view.height - offY
            )
        }
    }

    private fun showMsgPhoto(msg: IMMessage, position: Int) {
        val rect = Rect()
        // The tapped image's on-screen rect becomes the preview's start bounds. If the row is not
        // laid out, the rect stays empty.
        msgListView.layoutManager.findViewByPosition(position)?.run {
            val targetDow = findViewById<ImageView>(R.id.img)
            targetDow?.getGlobalVisibleRect(rect)
        }
        val attachment = msg.attachment as ImageAttachment
        // The local file path is preferred, and the remote url is used only when the path is null
        // or empty, as for received images not yet downloaded.
        val bigImgPath = attachment.path.let {
            if (it.isNullOrEmpty()) attachment.url else it
        }
        var builder = GPreviewBuilder.from(this)
            .setType(GPreviewBuilder.IndicatorType.Dot) //指示器类型
            .setSingleShowType(false)
        ShowPhoto(bigImgPath).apply { setBounds(rect) }.let {
            builder.setData(arrayListOf(it))
                .setCurrentIndex(0)
                .start()//启动
        }
    }

    private fun setViewListener() {
        // oldLength lets visibility change only when the text crosses between empty and non-empty.
        // For example, 0 to 1 character shows sendBtn and hides ivOther, while 3 to 4 changes
        // nothing.
        var oldLength = 0
        chat_input.doAfterTextChanged {
            val length = it?.length ?: 0
            if ((oldLength > 0) != (length > 0)) {
                sendBtn.visibility = if (length > 0) View.VISIBLE else View.GONE
                ivOther.visibility = if (length > 0) View.GONE else View.VISIBLE
            }
            oldLength = length
        }
        chat_input.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var content = getInputContent()
                if (content != null) {
                    sendTextMsg(content)
                }
                // Returning true consumes every editor action, including ones with no text, so the
                // keyboard's action key never falls through to default handling.
                return true
            }
        })
        sendBtn.click { getInputContent()?.let(::sendTextMsg) }
        ivBack.click { requireActivity().onBackPressed() }
        msgListView.recyclerView.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    closeInput()
                }
                // Returning false after closing input leaves the touch to the RecyclerView, so the
                // same gesture still scrolls.
                return false
            }
        })
        keyBoardListener = SoftKeyBoardListener(requireActivity(), object: SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height:Int) {
                e("$height", this@TeamChatFragment)
                if(!isAlive()) return
                // When the keyboard opens, the list jumps to its last row so the newest message
                // stays visible above the keyboard.
                msgListView.recyclerView.scrollToPosition(mAdapter.data.size - 1)
                msgListView.recyclerView.requestLayout()
            }
            override fun keyBoardHide(height:Int) { }
        })
        // A picked emoji is sent as an image message carrying its emid, and the panel's send
        // action reuses the send button's click path.
        flEmoji.addView(EmojiSelectDialog.createEmojiView(
            requireActivity() as BaseActivity,
            chat_input,
            { sendImgMsg(it.url, it.emid) },
            { sendBtn.performClick() }
        ))
        (requireActivity() as BaseActivity).addOnKeyBoardShowListener { show, _ ->
            //键盘弹出时收起表情和更多面板
            if (show && isAlive()) {
                // The emoji and other panels are collapsed only when their height is above 0,
                // which is how this fragment tells an open panel apart.
                if (flEmoji.height > 0) {
                    ivP2pEmoji.setImageResource(R.mipmap.icon_emoji)
                    closeEmoji()
                }
                if (rvOther.height > 0) {
                    closeOther()
                }
            }
        }
        // After 10ms, the list's measured height is written into its layout params once (vHeight
        // guards repeats), so it keeps that fixed height.
        post(10) {
            if (vHeight == 0 && isAlive()) {
                (msgListView.layoutParams as LinearLayout.LayoutParams).run {
                    vHeight = msgListView.height
                    height = vHeight
                    msgListView.layoutParams = this
                }
            }
        }
        ivP2pEmoji.click {
            // The button toggles the emoji panel. Opening it first hides the keyboard and
            // collapses the other panel, then grows flEmoji from 0 to dp216 over 300ms.
            if (flEmoji.height > 0) {
                ivP2pEmoji.setImageResource(R.mipmap.icon_emoji)
                closeEmoji()
            } else {
                KeyBoardUtil.HideKeyboard(chat_input)
                if (rvOther.height > 0) {
                    closeOther()
                }
                ValueAnimator.ofInt(0, dp216).setDuration(300).run {
                    addUpdateListener {
                        flEmoji.layoutParams = flEmoji.layoutParams.apply { height = it.animatedValue as Int }
                    }
                    setListener(null).start()
                }
            }
        }
        ivOther.click {
            closeInput()
            // Input panels close before the picker opens, so the keyboard does not stay up behind
            // it.
            selectSystemPhoto()
        }
    }
    /**
     * Set once by the delayed layout step in setViewListener; 0 means the list height has not been
     * fixed yet.
     */
    internal var vHeight:Int = 0
    internal val dp216: Int by lazy { 216.dp.toInt() }
    private val dp26: Int by lazy { 26.dp.toInt() }
    private lateinit var keyBoardListener:SoftKeyBoardListener
    /**
     * Safe to call when nothing is open, because each panel is collapsed only if its height is
     * above 0.
     */
    internal fun closeInput() {
        KeyBoardUtil.HideKeyboard(chat_input)

        if(flEmoji.height > 0) {
            ivP2pEmoji.setImageResource(R.mipmap.icon_emoji)
            closeEmoji()
        }
        if(rvOther.height > 0) {
            closeOther()
        }
    }

    /**
     * Holds the running mute countdown so startMuteTimer and monDestroyView can cancel it;
     * onFinish sets it to null.
     */
    internal var muteTimeCount: CountDownTimer? = null
    private var isDismissTeam = -1

    //emoji
    private fun closeEmoji() {
        // Animates from dp216 down to 0 without reading the current height, so it assumes the
        // panel is fully open.
        ValueAnimator.ofInt(dp216, 0).setDuration(300).run {
            addUpdateListener {
                flEmoji.layoutParams = flEmoji.layoutParams.apply { height = it.animatedValue as Int }
            }
            setListener(null).start()
        }
    }

    private val emoticonListener = object : EmoticonListener {
        override fun onEmoticonClick(emoticon: String) {
            val textLength = chat_input.text?.length ?: 0
            if ((textLength + emoticon.length) > 10000) return
            chat_input.append(emoticon)
        }
        override fun onEmoticonDelete() {
            val text = chat_input.text
            if (text != null && text.isNotEmpty()) {
                var index = text.length
                var movePoint = 1
                if (index < 2) {
                    chat_input.text = null
                    return
                }
                val lastChar = text.elementAt(index - 1)
                if (lastChar > '\uD800') {
                    while (index > 1) {
                        val elementAt = text.elementAt(index - 1)
                        if (elementAt < '\uD800') break
                        index--
                        movePoint++
                    }
                }
                chat_input.setText(text.subSequence(0, text.length - movePoint))
            }
        }
    }

    internal fun closeOther() {
        // Same collapse animation as closeEmoji, applied to rvOther.
        ValueAnimator.ofInt(dp216, 0).setDuration(300).run {
            addUpdateListener {
                rvOther.layoutParams = rvOther.layoutParams.apply { height = it.animatedValue as Int }
            }
            setListener(null).start()
        }
    }

    internal fun selectSystemPhoto() {
        ((activity as? BaseActivity)?.selectPhotoByPermissionsCameraAndSd(1, false) { _, path ->
            if ("" == path[0]) return@selectPhotoByPermissionsCameraAndSd
            sendImgMsg(path[0])
        })
    }

    internal fun getInputContent(): String? {
        // The input is cleared even when it held nothing; the text is returned only when isEmpty
        // rejects it, otherwise null.
        return chat_input.text.toString().apply {
            chat_input.setText("")
        }.let { if (isEmpty(it)) null else it }
    }

    fun incomingMessage(messages: List<IMMessage>) {
        // Messages pushed in after the view is gone are dropped; they are not kept for later.
        if (!isAlive()) return
        addMsg(messages)
    }

    override fun monResume() {
        super.monResume()
        // This team is marked as the active chat session while the fragment is resumed, and reset
        // to None on pause, before super runs.
        msgService.setChattingAccount(teamId, SessionTypeEnum.Team)
    }

    override fun monPause() {
        msgService.setChattingAccount(teamId, SessionTypeEnum.None)
        super.monPause()
    }

    override fun monDestroyView() {
        // Pending mute queries, the mute timer, the keyboard listener, gift playback and the
        // status observer are all released here, so no callback touches destroyed views.
        queryMuteNetManager.clear()
        muteTimeCount?.cancel()
        keyBoardListener.destroy()
        DialogGiftCenterShow.clearPlay()
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(msgStatusObserver, false)
        super.monDestroyView()
    }

    private var msgStatusObserver = Observer<IMMessage> {
        // Each status change redraws the matching row, found by uuid, if it is in msgList.
        msgList.indexOfFirst{i: TeamMsgItem -> i.imMsg?.uuid == it.uuid}.let {
            if (it >= 0) {
                mAdapter.refreshNotifyItemChanged(it)
            }
        }
        // A failed send while the user is still a member needs no more handling. If the user is no
        // longer a member, a local tip is saved with unread counting off.
        if (it.status == MsgStatusEnum.fail) {
            //发送失败，检查是否还是群成员，不是则提示
            if (teamService.queryTeamMemberBlock(teamId, UserManager.getInstance().userId)?.isInTeam == true) {
                return@Observer
            }
            msgList.lastOrNull{it.imMsg != null}?.let { item ->
                val tip = MessageBuilder.createCustomMessage(teamId, SessionTypeEnum.Team, TeamNotificationAttachment.createLocalTipAttachment(R.string.qntz_nybsgjzcy))
                val customMessageConfig = CustomMessageConfig().apply { enableUnreadCount = false }
                tip.config = customMessageConfig
                msgService.saveMessageToLocal(tip, true)
            }
        }
    }

    private fun queryOldMsg() {
        // An empty message stamped with msgAnchorTime acts as the query anchor. Up to 20 older
        // messages are fetched, and history.first().time becomes the next anchor, so repeated
        // pulls page further back.
        val anchor = MessageBuilder.createEmptyMessage(teamId, SessionTypeEnum.Team, msgAnchorTime)
        main(this) {
            val history = msgService.queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_OLD, 20, true)
            if (!history.isNullOrEmpty()) {
                msgAnchorTime = history.first().time
                // bottom = false prepends rows and skips the bottom-side work: team refresh, mute
                // re-query, notification deletion and scrolling.
                addMsg(history, false)
            }
        }
    }

    /**
     * Collects the Rx subscriptions of mute queries so that a new query and monDestroyView can
     * drop pending ones with clear().
     */
    private val queryMuteNetManager by lazy {
        object : INetObserver {
            private val disposables = CompositeDisposable()
            override fun add(disposable: Disposable) {
                disposables.add(disposable)
            }

            fun clear() = disposables.clear()
        }
    }
    private fun queryMuteStatus() {
        // The query runs only for members who are not the team owner; anyone else skips it.
        if (teamService.queryTeamMemberBlock(teamId, UserManager.getInstance().userId)?.run {isInTeam && type != TeamMemberType.Owner } == true) {
            val muteManager = queryMuteNetManager.apply {
                clear()
            }
            // The request is subscribed on the io scheduler, and its result is delivered on the
            // main thread to MuteStatusResult, which receives this fragment.
            iPost.queryTeamMute(UserManager.getInstance().userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(MuteStatusResult(muteManager, muteManager, this))
        }
    }

    internal fun startMuteTimer(duration:Long, isAll:Boolean) {
        muteTimeCount?.cancel()
        // duration is in seconds and ticks every second; for example, 60 becomes 60000ms. Input is
        // disabled on each tick and re-enabled when the count ends. Any earlier timer is cancelled
        // first, so only one runs.
        muteTimeCount = object : CountDownTimer(duration * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                chat_input.isEnabled = false
            }
            override fun onFinish() {
                chat_input.isEnabled = true
                muteTimeCount = null
            }
        }.apply { start() }
    }

    internal fun addMsg(msgs: List<IMMessage>, bottom: Boolean = true) {
        var lastIts = 0L

        if (bottom) {

            // New messages only: an UpdateTeamAttachment notification triggers a team info reload.
            if (msgs.any { it.msgType == MsgTypeEnum.notification && it.attachment is UpdateTeamAttachment }) updateTeamInfo()

            // A custom Mute event that targets everyone (all = true), or whose peer is the current
            // user, triggers a fresh mute status query.
            msgs.any {
                it.msgType == MsgTypeEnum.custom && it.attachment is TeamNotificationAttachment && (
                        (it.attachment as TeamNotificationAttachment).let {
                            it.event == Event.Mute && (it.jsonData.getBooleanValue("all") || UserManager.getInstance().isMe(it.getUser("peer").user_id))
                        }
                )
            }.let {
                if (it) queryMuteStatus()
            }
            // Notification messages are deleted from local history after they are read above; they
            // can still reach the list if the adapter supports them.
            msgs.filter { it.msgType == MsgTypeEnum.notification }.forEach(msgService::deleteChattingHistory)
        }

        // Only messages the adapter supports become rows. If none remain, the method returns early
        // and also skips the final scroll.
        msgs.filter(::getMAdapterSupports).apply {
            if (isEmpty()) {
                return
            }
        }.let { arr ->
            val mutable = mutableListOf<TeamMsgItem>()
            //当聊天窗口的时间超过5分钟 展示时间Item
            lastIts = if(bottom) {
                // Appended messages compare against the time of the last row already in msgList. A
                // prepended page always starts with a time row for its first message and compares
                // against that.
                msgList.lastOrNull()?.time ?: 0L
            } else {
                arr.firstOrNull()?.let { first ->
                    mutable.add(TeamMsgItem().apply { time = first.time })
                    first.time
                } ?: 0L
            }

            arr.forEach {
                // A time row is inserted before any message more than 300000ms (5 minutes) after
                // the last reference. For example, with a reference of 1000000: a message at
                // 1400000 gets a time row and becomes the reference, and one at 1500000 (100000
                // later) does not.
                if ((it.time) - lastIts > 60 * 5 * 1000) {
                    // 当聊天信息大于5分钟插入上一条时间
                    lastIts = it.time

                    TeamMsgItem().apply {
                        time = it.time
                    }.let(mutable::add)
                }

                TeamMsgItem().apply { imMsg = it }.let(mutable::add)
            }
            // Prepending with addData(0, ...) keeps older pages above existing rows in the same
            // order they were built.
            if (bottom) mAdapter.addData(mutable) else mAdapter.addData(0, mutable)
        }
        if (bottom) msgListView.recyclerView.scrollToPosition(mAdapter.data.size - 1)
    }

    private fun getMAdapterSupports(msg:IMMessage): Boolean { return mAdapter.supportMsg(msg) }

    internal fun sendTextMsg(content:String) {
        MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, content).run(::sendMsg)
    }

    private fun sendImgMsg(path: String, emojiId: String? = null) {
        main(this) {
            val msg = MessageBuilder.createImageMessage(teamId, SessionTypeEnum.Team, File(path))
            if (emojiId != null) {
                msg.remoteExtension = mapOf<String, Any>("emid" to emojiId)
            }
            sendMsg(msg)
        }
    }

    /**
     * The adapter is built lazily over msgList, which is the list this fragment searches by uuid
     * and reads for the last row time. TEAM_NAME must be in the arguments.
     */
    internal val mAdapter: TeamChatAdapter by lazy { TeamChatAdapter(requireContext(), requireArguments().getString(TEAM_NAME)!!, msgList) }
    internal val msgList = mutableListOf<TeamMsgItem>()
    /**
     * Long.MAX_VALUE makes the first history query start from the newest stored message.
     */
    internal var msgAnchorTime: Long = Long.MAX_VALUE
    /**
     * TEAM_ID must be in the arguments; the first access fails otherwise.
     */
    internal val teamId by lazy { requireArguments().getString(TEAM_ID)!! }
    internal val msgService: MsgService by lazy { NIMClient.getService(MsgService::class.java) }
    private val userService: UserService by lazy { NIMClient.getService(UserService::class.java) }
    internal val teamService: TeamService by lazy { NIMClient.getService(TeamService::class.java) }
    /**
     * Outgoing messages waiting to be handed to the SDK; sendMsg swaps in a new list on each pass.
     */
    internal var waitSendImMessages = arrayListOf<IMMessage>()
    internal fun sendMsg(message: IMMessage) {
        // A uuid not yet in msgList is a new message: it is added at the bottom and gets a push
        // payload, using the team name from teamInfo or from the arguments. A known uuid is a
        // resend: it is marked sending and only its row is redrawn.
        msgList.indexOfFirst{it.imMsg?.uuid == message.uuid}.let { index ->
            if(index == -1) {
                addMsg(arrayListOf(message))
                message.pushPayload = YxManager.getPushPayload(
                    teamId,
                    if(this::teamInfo.isInitialized) teamInfo.name else requireArguments().getString(TEAM_NAME)!!,
                    SessionTypeEnum.Team, message)
            } else {
                message.apply { status = MsgStatusEnum.sending }.also {
                    mAdapter.notifyItemChanged(index)
                }
            }
        }
        waitSendImMessages.add(message)
        // When the queue already held a message, a pass is already pending; this call only appends
        // and returns.
        if(waitSendImMessages.size > 1) {
            return
        }
        main(this) {
            // Each pass swaps in a fresh list before sending. Messages queued while a batch is
            // being sent are picked up on the next loop iteration, so the loop stops only when no
            // new ones arrived.
            while (waitSendImMessages.isNotEmpty()) {
                val sending = waitSendImMessages
                waitSendImMessages = arrayListOf()
                sending.forEach { msgService.sendMessage(it, false) }
            }
        }
    }

    fun startSendGift(gift: Gift, number: Int, toUser: NimUserInfo) {
        // Fudai gifts go through donateFudai inside main(this), and checkAndGet yields the result
        // used here. All other gifts use an enqueued Retrofit call whose callback checks isAlive
        // first.
        if(gift is StaticConfig.Fudai) {
            main(this) {
                iPost.donateFudai(toUser.account, gift.id, 1, "", "chat", 0L).checkAndGet().apply {
                    UserManager.getInstance().userInfo.coin = "${coin}"
                    sendGiftMsg(gift_id, number, toUser)
                    // The SVGA id packs both ids; for example, gift.id 3 and gift_id 7 give (3 shl
                    // 16) + 7 = 196615.
                    DialogGiftCenterShow.showSVGA(activity, (gift.id shl 16) + gift_id)
                }
            }
        } else {
            iPost.giftDonate(toUser.account, gift.id, number, false, 1, "", "chat", 0L, gift.isPackage).enqueue(object: Callback<DonatedCallback> {
                override fun onResponse(call: Call<DonatedCallback>, response: Response<DonatedCallback>) {
                    if (!isAlive()) return
                    var resp = response.body()
                    // A SLOT_LOW description only shows a toast. Coins are updated, the message
                    // sent and the animation shown only when the body has a non-null result.
                    if ("SLOT_LOW" == resp?.getDescription()) {
                        showCustomToast(getString(R.string.Mall_GiftsInBagIsLow))
                    }else if(resp?.getResult() != null) {
                        UserManager.getInstance().userInfo.coin = "${resp.result!!.coin}"
                        sendGiftMsg(gift.id, number, toUser)
                        DialogGiftCenterShow.showSVGA(activity, gift.id)
                    }
                }
                override fun onFailure(call: Call<DonatedCallback>, throwable: Throwable) { }
            })
        }
    }

    private fun sendGiftMsg(gift_id:Int, giftNum: Int, toUser: NimUserInfo) {
        // The message is built only when the gift id is found in the config; otherwise nothing is
        // sent.
        val gift = Gift.getGiftOfConfig(gift_id)
        if(gift != null) {
            GiftPresenterAttachment().apply {
                fromUserID = UserManager.getInstance().userId
                fromUserName = UserManager.getInstance().userInfo.name
                giftID = gift_id
                giftName = gift.name
                // giftNumStr is always 1 while amount carries the real count passed in as giftNum.
                giftNumStr = 1
                giftPhoto = gift.video!!.cover!!.small_url
                giftPrice = gift.coin
                toUserID = toUser.account
                toUserName = toUser.name
                amount = giftNum
            }.let {
                // The localized receive-gift string is the message text, and the attachment
                // carries the gift details; the result goes through sendMsg like any other
                // outgoing message.
                MessageBuilder.createCustomMessage(
                    teamId, SessionTypeEnum.Team, getString(
                        R.string.Chat_ReceiveOneGift
                    ),
                    it
                )
            }.run(::sendMsg)
        }
    }
}
