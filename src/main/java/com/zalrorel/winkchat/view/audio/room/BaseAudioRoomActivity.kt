/*
 * Runs the shared screen logic of a voice chat room: entering, resuming or switching rooms,
 * drawing the owner seat (index 0), the vice seat (index 9) and the mic list, and reacting to room
 * events, gifts, mounts, PK and mute changes. Most state lives in singletons: RoomInfoManager
 * holds the room data and listeners, and MicrListManager holds seats, the wait list, and link and
 * mute state. The activity registers itself as their callback when it enters and removes itself in
 * onFinish. Control runs from monCreate to firstEnter, reEnter or exitAfterEnter, and then to
 * onEnterRoomResult, which builds click handlers, seats and the animation manager only on success.
 * Room events reach onEvent keyed by AppRoomEvent and go on to seat refreshes, animation queues or
 * RxBus2 posts, while subclasses supply the view setup, input, wait-list redraw and member-in
 * animation.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpBusBean
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpMicrDialog
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.emoji.EmojiViewController
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.FileUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.MsgSendCallback
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.callback.RoomFollowMsgCallback
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicListener
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftView
import com.opensource.svgaplayer.SVGAParser
import com.ss.ugc.android.alpha_player.IPlayerAction
import com.ss.ugc.android.alpha_player.model.ScaleType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.LinkedList
import java.util.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import android.os.SystemClock
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setSrcSelect
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.floatingview.FloatingView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import android.view.MotionEvent
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.widget.RoomPlateGameImageView
import com.opensource.svgaplayer.SVGAImageView
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.model.beans.Config
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.URL
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import net.lucode.hackware.magicindicator.buildins.UIUtil
import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.bean.UserStatusBean
import com.zalrorel.winkchat.model.beans.RoomMicrUserPhotoBus
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.model.beans.DiyBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.audio.room.model.GiftContent
import com.zalrorel.winkchat.view.audio.room.model.GiftDonateContent
import com.zalrorel.winkchat.view.audio.room.widget.RoomGiftView
import android.graphics.Color
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.zalrorel.winkchat.allGG.MarqueeTextView
import com.zalrorel.winkchat.chatRoom.MicroListAdapter
import com.zalrorel.winkchat.chatRoom.ludo.LudoGameFragment
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftDownloader
import com.zalrorel.winkchat.chatRoom.ChatroomPwdDialog
import com.zalrorel.winkchat.chatRoom.plate.PlateGameFragment
import com.zalrorel.winkchat.chatRoom.plate.PlateRunningFragment
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.model.beans.FudaiEventBean
import com.zalrorel.winkchat.model.beans.GiftLineInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.loop
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import androidx.appcompat.widget.AppCompatImageView
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.plugin.pk.BasePkFragment
import com.opensource.svgaplayer.SVGACallback
import kotlinx.coroutines.delay

/**
 * Implements many listener interfaces so RoomInfoManager, MicrListManager, GiftShowManager and
 * dialogs can call straight back into the activity. The two Function types are passed together to
 * setMikeCharmAndOpenedChangeListener: invoke(Boolean) toggles the charm display and invoke(Int,
 * Int) updates one seat's charm value. Background-music calls are delegated to the
 * BackgroundMusicManagerImpl object, so every room activity shares that one instance.
 */
@SuppressLint("LogNotTimber", "CheckResult")
abstract class BaseAudioRoomActivity :
    BaseActivity(),
    BackgroundMusicManager by BackgroundMusicManagerImpl,
    BackgroundMusicListener,
    GiftShowManager.GiftCallback,
    RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack,
    EnterRoomListener,
    LeaveRoomListener,
    UserStyleChangeListener,
    MsgSendCallback,
    RoomEventCallback,
    SwitchRoomModeListener,
    HostListChangeListener,
    MuteListChangeListener,
    RoomFollowMsgCallback,
    Function1<Boolean, Unit>,
    Function2<Int, Int, Unit> {

    /**
     * State shared by every room activity in the process; a new instance started for another room
     * sees the previous instance's values until monCreate or onFinish overwrites them.
     */
    companion object {
        var msgID = 0
        /**
         * Read from the launching intent's pwd extra in monCreate and overwritten by the password
         * dialog before enterRoom is retried.
         */
        var roomPwd = "" //房间的密码
        /**
         * The game fragment lookups in recoveryGame, recoveryLudo, recoveryTurn and
         * onLeaveRoomResult use the same tag as a literal, so changing this constant alone does
         * not change those lookups.
         */
        const val gameLayoutTagName = "audioRoomGameLayout"

        /**
         * Compared in monCreate with the live room's id to close a second screen for the room
         * already shown; onFinish resets it to empty so a later launch for that room is not taken
         * for a duplicate.
         */
        private var currRoomId = "" //当前进入房间的id

        const val READ_WRITE_PHOTO = 100
        const val READ_WRITE_TAKE_PHOTO = 101
        const val REQUEST_SELECT_PHOTO = 102
        const val REQUEST_TAKE_PHOTO = 103
        const val REQUEST_EDIT_ROOM = 110
        const val REQUEST_ROOM_BG = 111

        private var isShow = false
        /**
         * Never reassigned, so isShowWaitingList() always returns true; the instance property of
         * the same name further down is a separate value.
         */
        private val isShowWaitingList = true
        @JvmStatic
        fun isShow():Boolean{
            return isShow
        }
        @JvmStatic
        fun setShow(isShw:Boolean){
            isShow = isShw
        }
        fun isShowWaitingList():Boolean{
            return  isShowWaitingList
        }
        fun getCurrRoomId():String{
            return currRoomId
        }
        fun setCurrRoomId(roomId:String){
            currRoomId=roomId
        }
    }

    /**
     * Queue of mount items waiting to play: enter events append items whose type is 7, and
     * showMountAnim removes from the head, so items play in arrival order.
     */
    var mountList = mutableListOf<MallGoodsConfigBean>()

    /**
     * Pairs of user name and entrance SVGA path appended by enter events; memberInAnim is called
     * right after each append.
     */
    var memberInList = mutableListOf<Pair<String, String>>()

    /**
     * HandlerPool tag of the delayed hide in showMiniMemberIn, so each new entrant can cancel the
     * hide still pending for the previous one.
     */
    private val showMiniNickTag = "showMiniNickTag"

    /**
     * 表情弹窗
     */
    var emojiDialog: EmojiViewController? = null

    /**
     * 动态表情弹窗
     */
    var dynamicExpressionDialog: Dialog? = null

    /**
     * 是否已离开房间
     */
    internal var isLeaveRoomed = false

    val random = Random()

    //背景音乐管理
    var lastMusicVoiceCurrent = 0
    /**
     * Created with the room id in firstEnter or monCreate; every wait-list update reaches it
     * through a null-safe call, so updates that arrive before it exists are dropped.
     */
    var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null

    /**
     * Created only on the success path of onEnterRoomResult; until then every seat animation call
     * through the safe call does nothing.
     */
    var micrAnimManager: MicrAnimManager? = null

    /**
     * The private setter means only this class could change it, and it is never set to false here;
     * it decides between the wait-list popup and a direct up-mic request, and whether the
     * requesting layout shows.
     */
    var isShowWaitingList = true
        private set

    /**
     * Set by initRoomPk and cleared by the pkclose event; while it is true, enter and leave events
     * are also posted on RxBus2 as RoomPk events.
     */
    var isPking = false
    private var isTeamPking = false
    var pkType = 0

    var playIntroduceDialog: Dialog? = null
    var loadingDialog: Dialog? = null
    var pkDialog: PkDialog? = null
    var inviteUpDialog: InviteUpMicrDialog? = null
    private var notificationRequestDialog: Dialog? = null

    /**
     * The gift id, fudai flag, package flag, hit count and send-all-mic flag hold the state of one
     * combo donation; stopLineClickDonate reads them to build the summary and resets curGift,
     * hitNum, curUserIds and curIsFudai.
     */
    var curGift = 0
    var curIsFudai: Boolean = false
    var curIsPackage: Boolean = false
    /**
     * Incremented once per lineClickDonate and reset to 0 in stopLineClickDonate, whichever branch
     * runs.
     */
    var hitNum: Int = 0
    /**
     * True while a mount animation plays; an enter event starts showMountAnim only while this is
     * false, otherwise the new item is picked up when the current one finishes.
     */
    private var isAnimating = false
    var sendAllMic: Boolean = false
    /**
     * Created on the first showViceSvga call and reused afterwards.
     */
    private var svgaParser: SVGAParser? = null
    /**
     * Holds the running fudai tip loop; a new loop is started only while this is null.
     */
    internal var loopJob: Job? = null

    // 幸运福袋 队列展示
    internal val fudaiTipList: LinkedList<kotlin.Pair<String, String>> = LinkedList()
    /**
     * Side length of the flying gift image in setSimpleGiftIVLP; handlerSimpleGift also adds half
     * of it to every target coordinate.
     */
    private val dp120 = R.dimen.dp120.toDimenInt()
    var curUserIds: String = ""
    var curHitId: String = ""
    /**
     * Receivers of the current combo; stopLineClickDonate reports one line per entry, and its
     * third branch checks whether the list is a GiftDialog.AllRoomUserList.
     */
    var curDonateNames = arrayListOf<MicrUserInfo>()
    /**
     * Shared with the donate blocks; stopLineClickDonate unlocks it only when it is locked,
     * because Mutex.unlock on an unlocked mutex throws IllegalStateException.
     */
    val giftLock = Mutex()

    /**
     * Callbacks of the alpha video player used for mount videos; only endAction does work, either
     * chaining to the next queued mount or hiding the video view and clearing isAnimating.
     */
    private val playerAction = object : IPlayerAction {
        override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int, scaleType: ScaleType) {
            Log.i(
                "TAG",
                "call onVideoSizeChanged(), videoWidth = $videoWidth, videoHeight = $videoHeight, scaleType = $scaleType"
            )
        }

        override fun startAction() {
            Log.i("TAG", "call startAction()")
        }

        override fun endAction() {
            Log.i("TAG", "call endAction")
            // The queue is checked before the view is hidden, so queued mounts play back to back.
            if (mountList.isNotEmpty()) {
                showMountAnim()
            } else {
                isAnimating = false
                findViewById<VideoGiftView>(R.id.videoGiftView).setShow(false)
            }
        }
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Links each avatar to its round seat-shape view with tag 0 before any seat data arrives;
        // setSeatTag later changes the tag through updateTagId.
        findViewById<HeaderView>(R.id.avatar).relationTagView(findViewById<View>(R.id.seatRoundShape), 0)
        findViewById<HeaderView>(R.id.viceAvatar).relationTagView(findViewById<View>(R.id.vice_seatRoundShape), 0)
        NetInterfaceUtils.flag = false
        isShow = true

        // Defaults to an empty string when the intent has no pwd extra.
        roomPwd = intent.getStringExtra("pwd") ?: ""

        // No manager means no room is active in this process, so a fresh enter starts; otherwise a
        // room already exists and this screen must resume it, replace it or close.
        if (RoomInfoManager.getInstance() == null) {
            firstEnter()
        } else {//已有房间信息在所有房间共享
            //如果不在进入成功的状态(进入中,进入失败,未知....),则退出结束掉该窗口
            if (!RoomInfoManager.getInstance().isEnterRoomSuccess) {
                finish()
                return
            }
            // The live room matching currRoomId means another screen already shows this room, so
            // this instance closes.
            if (RoomInfoManager.getInstance()
                    .chatRoomInfo.roomid.toString() == currRoomId
            ) {
                finish()
                return
            }
            val roomInfo = intent.getParcelableExtra<ChatRoomBean>("roomInfo")
            // A different room id in the intent means a switch, and the old room has to be exited
            // first through exitAfterEnter; the same id or no extra resumes the current session.
            if (roomInfo != null && roomInfo.roomid != chatRoomInfo.roomid) {//防止重复进入
                currRoomId = roomInfo.roomid.toString()
                exitAfterEnter(roomInfo)
            } else {
                // Created before reEnter because reEnter's restoreMicrData passes the wait list to
                // this popup, and a null popup would drop that data.
                waitingMicroPopupWindow = WaitingMicroPopupWindow(this, getRoomId())
                currRoomId = RoomInfoManager.getInstance().chatRoomInfo.roomid.toString()
                reEnter()
            }
        }

        FileUtil.initRootPath(this)

        // On the reEnter path, onEnterRoomResult's success setup (initInput, click handlers, seat
        // drawing) has already run by the time initView is called.
        initView()

        // Opens the invite-to-mic dialog for events about this room for as long as the
        // subscription registered through add() lives; a dialog that is already showing is kept,
        // so repeated invites do not stack.
        add(
            RxBus2.getInstance()
                .toObservable(InviteUpBusBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<InviteUpBusBean> {
                    override fun accept(bean: InviteUpBusBean) {
                        if (bean.roomid.toString() == getRoomId()) {
                            if (inviteUpDialog == null || !inviteUpDialog!!.isShowing) {
                                inviteUpDialog = InviteUpMicrDialog(
                                    this@BaseAudioRoomActivity,
                                    getRoomId(),
                                    bean.hash,
                                    bean.timeout,
                                    bean.no
                                )
                                inviteUpDialog?.show()
                            }
                        }
                    }
                })
        )
        // Replays an invite received before this screen existed: if it arrived less than 9000 ms
        // ago for this room, the dialog opens with the seconds left out of 10. Example: received
        // 3400 ms ago, 3400 / 1000 = 3, so the timeout is 10 − 3 = 7.
        if (MicrListManager.inviteUpBusBean != null && (System.currentTimeMillis() - MicrListManager.inviteUpBusBean?.receiveTime!!) < 9000) {
            if (MicrListManager.inviteUpBusBean?.roomid?.toString() == getRoomId()) {
                if (inviteUpDialog == null || !inviteUpDialog!!.isShowing) {
                    inviteUpDialog = InviteUpMicrDialog(
                        this@BaseAudioRoomActivity,
                        getRoomId(),
                        MicrListManager.inviteUpBusBean?.hash ?: "",
                        10 - ((System.currentTimeMillis() - MicrListManager.inviteUpBusBean?.receiveTime!!) / 1000).toInt(),
                        MicrListManager.inviteUpBusBean?.no ?: 1
                    )
                    inviteUpDialog?.show()
                }

            }
        }
    }


    /**
     * Starts a fresh enter: builds RoomInfoManager from the intent's roomInfo, registers this
     * activity as listener, shows a loading dialog that cannot be cancelled and calls enterRoom,
     * whose result comes back in onEnterRoomResult. Without a ChatRoomBean extra it finishes and
     * opens MainHomeActivity instead.
     */
    fun firstEnter() {
        e("开始进入房间", TAG)
        // Resets the shared mute state, so a self-mute from a previous room does not carry into
        // this one.
        MicrListManager.muteStatus = MuteStatus.NORMAL

        MicrListManager.setMicrCallBack(this)

        val roomInfo = intent.getParcelableExtra<Parcelable>("roomInfo") as? ChatRoomBean
        roomInfo ?: run {
            finish()
            startActivity(Intent(this, MainHomeActivity::class.java))
            return
        }
        RoomInfoManager.init(roomInfo)
        waitingMicroPopupWindow = WaitingMicroPopupWindow(this, getRoomId())
        // The enter listener is set before enterRoom is called, so the result is delivered to
        // onEnterRoomResult on this activity.
        RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoomListener = this
        RoomInfoManager.getInstance().setSwitchRoomModeListener(this)
        // Skips creating a second dialog when exitAfterEnter already showed one; that dialog stays
        // up until onEnterRoomResult dismisses it.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.showLoadingDialog(
                this,
                getString(R.string.Live_EnteringLivingRoom)
            )
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
        }
        RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoom()
        RoomInfoManager.getInstance().setUserStyleChangeListener(this)
        // This activity is passed twice, once as the Boolean callback (charm shown or hidden) and
        // once as the seat-and-value callback; the next statement re-applies the current open flag
        // after they are registered.
        RoomInfoManager.getInstance().setMikeCharmAndOpenedChangeListener(
            this,
            this
        )
        RoomInfoManager.getInstance().setOpenedMikeCharm(
            RoomInfoManager.getInstance().isOpenedMikeCharm
        )
    }

    /**
     * Resumes a room whose session is still live in RoomInfoManager: re-registers the listeners,
     * runs the success path of onEnterRoomResult with code 1 and no server round trip, then
     * rebuilds seats, wait list and style from cached state. Any throwable is sent to the crash
     * reporter and the screen finishes.
     */
    fun reEnter() {

        try {
            MicrListManager.setMicrCallBack(this)
            RoomInfoManager.getInstance()!!.setSwitchRoomModeListener(this)
            RoomInfoManager.getInstance()!!.setUserStyleChangeListener(this)
            findViewById<MicrophoneListView>(R.id.micList)?.micAdapter?.let { micAdapter ->
                findViewById<TextView>(R.id.tvCharmMain)?.text = micAdapter.transformation(
                    RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0
                )
            }
            RoomInfoManager.getInstance()!!.setMikeCharmAndOpenedChangeListener(this, this)
            // Passes the current value back through the setter, the same re-apply step firstEnter
            // takes after registering the charm callbacks.
            RoomInfoManager.getInstance()!!.isOpenedMikeCharm = RoomInfoManager.getInstance()!!.isOpenedMikeCharm

            onEnterRoomResult(1, null)

            restoreMicrData()
            userStyleChange(userStyle)
            onBgChange()
        } catch (e: Throwable) {
            CrashReport.postCatchedException(e)
            finish()
        }

    }

    /**
     * 恢复微麦数据
     */
    private fun restoreMicrData() {
        // The order matters: onLinkStatusChange clears the micro icon's selected state, and
        // onMuteStatusChange, called last, sets it again from the shared mute status.
        onLinkStatusChange(MicrListManager.linkState)
        onSetMicrListDatas(MicrListManager.micrList)
        onSetWaitListDatas(MicrListManager.waitList)
        onMuteStatusChange(MicrListManager.muteStatus)
    }

    /**
     * 音频监听
     */
    private fun onMuteStatusChange(ismute: MuteStatus) {
        // SELFMUTE and BEMUTED both show the selected (muted) micro icon; only NORMAL clears it.
        when (ismute) {
            MuteStatus.NORMAL -> findViewById<ImageView>(R.id.micro).isSelected = false
            MuteStatus.SELFMUTE -> findViewById<ImageView>(R.id.micro).isSelected = true
            MuteStatus.BEMUTED -> findViewById<ImageView>(R.id.micro).isSelected = true
        }
    }

    /**
     * 退出房间再进入
     *
     * @param roomInfo 房间信息
     */
    fun exitAfterEnter(roomInfo: ChatRoomBean) {
        // Switches from the live room to another one: the old room is exited on an io thread and
        // polled until RoomInfoManager becomes null, and then firstEnter runs on the main thread.
        // The loading dialog is created here, so firstEnter's null check keeps this same dialog.
        loadingDialog = DialogUtil.showLoadingDialog(this, getString(R.string.Live_EnteringLivingRoom))
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        // Removes the old room's floating window before the exit starts.
        FloatingView.get().remove()
        add(
            Observable.create(ObservableOnSubscribe<Int> { emitter ->
                RoomInfoManager.getInstance()?.activityDestroy(this@BaseAudioRoomActivity)
                RoomInfoManager.getInstance()!!.roomEnterAndExitManager.exitRoom()
                // 每500毫秒检查一次，最多等待60秒房间退出完成
                var i = 0
                // The loop ends as soon as getInstance() returns null; otherwise it blocks this io
                // thread for the full wait.
                while (i < 120 && RoomInfoManager.getInstance() != null) {
                    SystemClock.sleep(500L)
                    i++
                }
                // Emits 1 once the old room is gone and 0 on timeout; the subscriber treats
                // anything but 1 as a failed exit and finishes.
                if (RoomInfoManager.getInstance() != null) {
                    emitter.onNext(0)
                } else {
                    emitter.onNext(1)
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
                @Throws(Exception::class)
                override fun accept(roomState: Int?) {
                    if (roomState == null || roomState != 1) {
                        e("退出房间失败", TAG)
                        finish()
                    } else {
                        firstEnter()
                    }
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    e("退出房间失败,cause:" + throwable.message, TAG)
                    finish()
                }
            })
        )
    }


    /**
     * 获取房间实体信息
     *
     * @return 房间信息
     */
    val chatRoomInfo: ChatRoomBean get() {
            // Never returns null: with no manager it calls finish() and returns an empty
            // ChatRoomBean, so callers during teardown read default fields instead of failing.
            return if (RoomInfoManager.getInstance() == null) {
                finish()
                ChatRoomBean()
            } else {
                RoomInfoManager.getInstance()!!.chatRoomInfo
            }
        }

    /**
     * 获取用户身份
     *
     * @return 身份Style
     */
    val userStyle: RoomUserStyle get() {
            // The same fallback as chatRoomInfo: GUEST, while the screen finishes, when no manager
            // exists.
            return if (RoomInfoManager.getInstance() == null) {
                finish()
                RoomUserStyle.GUEST
            } else {
                RoomInfoManager.getInstance()!!.userStyle
            }
        }

    /**
     * Returns an empty string and finishes when no room is active; otherwise the room id as text.
     */
    fun getRoomId(): String {
        return when {
            RoomInfoManager.getInstance() == null -> {
                finish()
                ""
            }
            else -> chatRoomInfo.roomid.toString()
        }
    }

    /**
     * Class name plus room id, so the same activity class gets a different hash for each room;
     * with no manager the appended part is the text null.
     */
    override fun getActivityHash(): String {
        return javaClass.name + RoomInfoManager.getInstance()?.chatRoomInfo?.roomid
    }

    /**
     * 获取当前麦克风 和扬声器状态
     *
     */
    val microAndSpeakerStatus: Int
        get() {
            // Bit 1 is set when the micro icon is not selected and bit 2 when the speaker icon is
            // not selected. Example: micro selected and speaker not selected gives 0 or 2 = 2.
            var status = 0
            status = status or if (findViewById<ImageView>(R.id.micro).isSelected) 0 else 1
            status = status or if (findViewById<ImageView>(R.id.speaker).isSelected) 0 else 2
            return status
        }

    /**
     * 处理麦克风 和扬声器的状态
     *
     */
    fun handlerMicroAndSpeakerStatus() {
        // Only bit 2 changes the result: 0 and 1 (speaker selected) silence music playout and all
        // remote audio, while 2 and 3 restore playout to the publish volume and unmute remote
        // audio.
        val status = microAndSpeakerStatus
        when (status) {
            0 -> {
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(0f)
                RtcCapabilitiesManager.muteAllRemoteAudio(true)
            }

            1 -> {
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(0f)
                RtcCapabilitiesManager.muteAllRemoteAudio(true)
            }

            2 -> {
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(RtcCapabilitiesManager.getAudioMixingPublishVolume())
                RtcCapabilitiesManager.muteAllRemoteAudio(false)
            }

            3 -> {
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(RtcCapabilitiesManager.getAudioMixingPublishVolume())
                RtcCapabilitiesManager.muteAllRemoteAudio(false)
            }
        }
    }

    /**
     * 初始化点击事件
     */
    private fun initClickEvent() {
        // Binds each control to its own listener class. It is called from the enter-success path,
        // and setOnClickListener keeps only the last listener, so running it again replaces the
        // listeners instead of adding more.
        findViewById<ImageView>(R.id.emoji).setSrcSelect(
            "m-icon_enmoji_c;3"
        )
        findViewById<ImageView>(R.id.function_list).setSrcSelect(
            "m-icon_list_c;3"
        )
        val micro = findViewById<ImageView>(R.id.micro)
        micro.setOnClickListener(SelfMuteClickListener(micro, 0, 500, this))
        val speaker = findViewById<ImageView>(R.id.speaker)
        speaker.setOnClickListener(SpeakerClickListener(speaker, 0, 500, this))
        val closeRoom = findViewById<ImageView>(R.id.close_room)
        closeRoom.setOnClickListener(LeaveRoomClickListener(closeRoom, 0, 500, this))
        val report = findViewById<ImageView>(R.id.report)
        report.setOnClickListener(ReportRoomClickListener(report, 0, 500, this))
        val onlineMask = findViewById<View>(R.id.onlineMask)
        onlineMask.setOnClickListener(RoomUserListClickListener(onlineMask, 0, 500, this))
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(FinishClickListener(back, 0, 500, this))
        val llRankLayout = findViewById<LinearLayout>(R.id.llRankLayout)
        llRankLayout.setOnClickListener(RankListJumpClickListener(llRankLayout, 0, 500, llRankLayout, true, this))
        val viewFlipper = findViewById<ViewFlipper>(R.id.viewFlipper)
        // Sets the rank ViewFlipper's slide animations; flipping starts and stops in the showRank
        // event.
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_out)
        val llTopTenLayout = findViewById<LinearLayout>(R.id.llTopTenLayout)
        llTopTenLayout.setOnClickListener(AllRankListClickListener(llTopTenLayout, 0, 500, this))
        val tvPlayIntroduce = findViewById<TextView>(R.id.tvPlayIntroduce)
        tvPlayIntroduce.setOnClickListener(PlayIntroduceClickListener(tvPlayIntroduce, 0, 500, this))
    }

    /**
     * 自己开关麦：0号麦位为房主，9号麦位为副房主，其余按排麦位置处理
     */
    fun selfMuteUnmuteMicr() {
        // The seat is chosen by who the current user is. For seats 0 and 9 the local micro icon
        // flips at once and decides the request. For list seats only muteMic or unmuteMic is sent
        // for seat index + 1, and the icon is not touched here.
        val muteStatus = MicrListManager.muteStatus
        // A user muted by others cannot toggle their own mic; only the toast is shown.
        if (muteStatus == MuteStatus.BEMUTED) {
            // 您已被禁麦
            showCustomToast(getString(R.string.Live_YouBeMute))
        } else if (
            UserManager.getInstance().isMe(
                RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            )
        ) {
            RtcCapabilitiesManager.microphoneMute = !RtcCapabilitiesManager.phoneMute
            // The flipped selected state decides the branch below: selected means the user is now
            // self-muted.
            findViewById<ImageView>(R.id.micro).isSelected = !findViewById<ImageView>(R.id.micro).isSelected
            if (findViewById<ImageView>(R.id.micro).isSelected) {
                MicrListManager.muteStatus = MuteStatus.SELFMUTE
                NetInterfaceUtils.muteMic(roomId, 0, this)
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.VISIBLE
            } else {
                MicrListManager.muteStatus = MuteStatus.NORMAL
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
                NetInterfaceUtils.unmuteMic(roomId, 0, this)
            }

        } else if (UserManager.getInstance().isMe(
                RoomInfoManager.getInstance()?.roomData?.seats?.get(9)?.user?.id ?: ""
            )
        ) {
            RtcCapabilitiesManager.microphoneMute = !RtcCapabilitiesManager.phoneMute
            findViewById<ImageView>(R.id.micro).isSelected = !findViewById<ImageView>(R.id.micro).isSelected
            if (findViewById<ImageView>(R.id.micro).isSelected) {
                MicrListManager.muteStatus = MuteStatus.SELFMUTE
                NetInterfaceUtils.muteMic(roomId, 9, this)
                findViewById<ImageView>(R.id.vice_iv_no_say).visibility = View.VISIBLE
            } else {
                MicrListManager.muteStatus = MuteStatus.NORMAL
                findViewById<ImageView>(R.id.vice_iv_no_say).visibility = View.INVISIBLE
                NetInterfaceUtils.unmuteMic(roomId, 9, this)
            }
        } else {
            // List index 0 is seat 1, hence index + 1 below; a user not found on the list (−1)
            // returns without a request.
            val index = MicrListManager.getIndexInMicrList(UserManager.getInstance()?.userId ?: "")
            if (index < 0)
                return
            // List seats toggle from the shared muteStatus rather than the icon, so they depend on
            // MicrListManager being current.
            if (MicrListManager.muteStatus == MuteStatus.SELFMUTE)
                NetInterfaceUtils.unmuteMic(roomId, index + 1, this)
            else
                NetInterfaceUtils.muteMic(roomId, index + 1, this)
        }
    }

    /**
     * 禁麦
     * @param uid someone who in MicList
     */
    fun muteUnmuteMicr(uid: String, ismute: Boolean) {
        // Mutes or unmutes another user's seat. Example: a uid at list index 3 targets seat 4. A
        // uid not on the list (−1) is handled only when it is the owner, where index + 1 = 0
        // targets seat 0.
        val index = MicrListManager.getIndexInMicrList(uid)
        if (index < 0) {
            val ownerId = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            if (uid == ownerId) {
                if (ismute) NetInterfaceUtils.muteMic(roomId, index + 1, this)
                else NetInterfaceUtils.unmuteMic(
                    roomId,
                    index + 1,
                    this
                )
            }
            return
        }
        if (ismute) NetInterfaceUtils.muteMic(roomId, index + 1, this)
        else NetInterfaceUtils.unmuteMic(
            roomId,
            index + 1,
            this
        )
    }

    /**
     * 显示排麦列表
     *
     */
    fun showApplyMicrListPop(isApplyed: Boolean, index: Int) {
        // With the wait list off the user asks for seat index + 1 directly; with it on, the popup
        // opens over the content view, and the linked flag tells it whether the user already holds
        // a seat.
        if (!isShowWaitingList) {
            NetInterfaceUtils.upMicr(roomId, index + 1, this)
        } else {
            waitingMicroPopupWindow?.run {
                val contentView = window.decorView.findViewById<View>(android.R.id.content)
                this.show(
                    contentView,
                    userStyle,
                    isApplyed,
                    MicrListManager.linkState == LinkState.LINKED
                )
            }
        }
    }

    /**
     * Undoes the registrations made in firstEnter and onEnterRoomResult, so the shared managers,
     * which outlive this screen, stop calling it. Seat animations and the centered gift playback
     * are cleared, and currRoomId is emptied so a later launch is not taken for a duplicate.
     */
    override fun onFinish() {
        isShow = false
        inviteUpDialog?.tryDismiss()
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.enterRoomListener = null
        RoomInfoManager.getInstance()?.setSwitchRoomModeListener(null)
        RoomInfoManager.getInstance()?.setUserStyleChangeListener(null)
        RoomInfoManager.getInstance()?.setMikeCharmAndOpenedChangeListener(null, null)
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterRoomEventCallback(this)
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.unregisterLeaveRoomListener(this)
        RxBus2.getInstance()?.post(CloseRoomPrizeEvent())
        GiftShowManager.destroy()
        // Cancels any pending HandlerPool task tagged showOwnerInfo.
        HandlerPool.remove("showOwnerInfo")
        RoomInfoManager.getInstance()?.unregisterHostListChangeListener(this)
        RoomInfoManager.getInstance()?.unregisterMuteListChangeListener(this)
        micrAnimManager?.clear()
        DialogGiftCenterShow.clearPlay()
        MicrListManager.removeMicrCallBack()
        RoomInfoManager.getInstance()?.activityDestroy(this)
        currRoomId = ""
        super.onFinish()
    }

    /**
     * 设置在线人数
     */
    fun setOnlineNum() {
        // Shows the online count from chatRoomInfo followed by the localized suffix; it is called
        // on entry and on each enter and leave event.
        findViewById<TextView>(R.id.onlineNumber).text = "${chatRoomInfo.onlines}${R.string.Live_Person.toText()}"
    }


    /**
     * Back closes the top layer first: the dynamic expression dialog, then the emoji panel, then
     * the input group; the default back runs only when none of these is open.
     */
    override fun monBackPressed() {
        if (this.dynamicExpressionDialog?.isShowing == true) {
            this.dynamicExpressionDialog?.tryDismiss()
        } else if (null != emojiDialog) {
            emojiDialog?.dismiss()
            emojiDialog = null
        } else if (findViewById<Group>(R.id.input_layout).isShow) findViewById<Group>(R.id.input_layout).isShow = false
        else super.monBackPressed()
    }


    /**
     * A touch-down outside the focused input also closes the dynamic expression dialog, and then
     * the event is dispatched as usual. Any throwable is logged and the event is reported as not
     * handled by returning false.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (KeyBoardUtil.isShouldHideKeyboard(currentFocus, ev) && !isFinishing) {
                    if (dynamicExpressionDialog?.isShowing == true) {
                        dynamicExpressionDialog?.tryDismiss()
                    }
                    return super.dispatchTouchEvent(ev)
                }
            }
            return super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            LogUtil.e("cue", "BaseActivity.dispatchTouchEvent 164 : " + e.message);
            return false;
        }
    }

    /**
     * The emoji panel is dismissed and dropped on pause, so the room comes back without it.
     */
    override fun monPause() {
        super.monPause()
        if (null != this.emojiDialog) {
            this.emojiDialog?.dismiss()
            this.emojiDialog = null
        }
    }

    /**
     * The wait-list entry shows only for HOST in multi mode with the wait list on; every other
     * style hides it, and SUPER_ADMIN also loses emoji, gift and input. The plate game icon then
     * shows for styles whose isManager() is true, or for anyone while roomData.tb is non-null.
     */
    fun userStyleChange(userStyle: RoomUserStyle) {
        when (userStyle) {
            RoomUserStyle.HOST -> {
                if (isSingleMode()) {
                    findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
                } else {
                    findViewById<Group>(R.id.requesting_audio_layout).visibility =
                        if (isShowWaitingList) View.VISIBLE else View.GONE
                }
            }
            RoomUserStyle.NORMAL -> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
            }
            RoomUserStyle.MUTE -> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
            }
            RoomUserStyle.GUEST -> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
            }
            RoomUserStyle.SUPER_ADMIN -> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
                findViewById<ImageView>(R.id.emoji).visibility = View.GONE
                findViewById<SVGAImageView>(R.id.gift).isEnabled = false
                findViewById<ImageView>(R.id.input_alert).isEnabled = false
            }
            else -> {
            }
        }
        findViewById<RoomPlateGameImageView>(R.id.plateGame).visibility = if (userStyle.isManager() || RoomInfoManager.getInstance().roomData.tb != null) View.VISIBLE else View.GONE
    }

    /**
     * 麦位上标签显示
     */
    fun setSeatTag(tagId: Int) {
        // Tags 1 and 2 restyle the ring, label text and label background; 1 shows bossSvga and 2
        // hides it. Tag 0 only hides the label and bossSvga and leaves the ring as it was. Any
        // other id changes no view here but is still passed to updateTagId.
        when (tagId) {
            0 -> {
                findViewById<TextView>(R.id.seatTag).visibility = View.INVISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<View>(R.id.seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                findViewById<TextView>(R.id.seatTag).text = getString(R.string.Live_Boss)
                findViewById<TextView>(R.id.seatTag).setBackgroundResource(R.mipmap.room_seat_boss_tag)
                findViewById<TextView>(R.id.seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                findViewById<TextView>(R.id.seatTag).text = getString(R.string.Live_Host)
                findViewById<TextView>(R.id.seatTag).setBackgroundResource(R.mipmap.room_seat_manager_tag)
                findViewById<TextView>(R.id.seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
        findViewById<HeaderView>(R.id.avatar).updateTagId(tagId)
    }

    /**
     * 第9麦位上标签显示
     */
    fun setViceSeatTag(tagId: Int) {
        // Same mapping as setSeatTag, applied to the vice seat's views.
        when (tagId) {
            0 -> {
                findViewById<TextView>(R.id.vice_seatTag).visibility = View.INVISIBLE
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<View>(R.id.vice_seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                findViewById<TextView>(R.id.vice_seatTag).text = getString(R.string.Live_Boss)
                findViewById<TextView>(R.id.vice_seatTag).setBackgroundResource(R.mipmap.room_seat_boss_tag)
                findViewById<TextView>(R.id.vice_seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.vice_seatRoundShape).setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                findViewById<TextView>(R.id.vice_seatTag).text = getString(R.string.Live_Host)
                findViewById<TextView>(R.id.vice_seatTag).setBackgroundResource(R.mipmap.room_seat_manager_tag)
                findViewById<TextView>(R.id.vice_seatTag).visibility = View.VISIBLE
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
        findViewById<HeaderView>(R.id.viceAvatar).updateTagId(tagId)
    }

    /**
     * 展示第一个麦位数据
     */
    private fun showSeat0Data() {
        // Draws seat 0 from roomData.seats[0]: the tag first, then either the empty-mic look or
        // the user's avatar, frame, name and mute badge. The frame is chosen in order:
        // isClearHeadRing clears it, else a non-empty headRingUrl, else the effect_map avatar id.
        // Exceptions are reported rather than thrown, so bad seat data can leave the seat half
        // drawn.
        try {
            val seat0 = RoomInfoManager.getInstance().roomData.seats[0]
            setSeatTag(seat0.tag_id)
            val userBean = seat0.user
            if (userBean == null) {
                findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
                findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.nickName).text = R.string.Live_JoinMic.toText()
            } else {
                findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_no_say).visibility =
                    if (seat0.muted != 0) View.VISIBLE else View.INVISIBLE
                findViewById<HeaderView>(R.id.avatar).setHeadUrl(userBean.photo?.small_url)
                // The ripple is blue for every gender value other than 2.
                findViewById<WaveView2>(R.id.ripple).setColorIsBlue(userBean.gender != 2)
                if (seat0.isClearHeadRing) {
                    findViewById<HeaderView>(R.id.avatar).clearHeadRing()
                } else if (!TextUtils.isEmpty(userBean.headRingUrl)) {
                    findViewById<HeaderView>(R.id.avatar).setFrameUrl(userBean.headRingUrl?:"")
                } else {
                    findViewById<HeaderView>(R.id.avatar).setFrameUrl(userBean.effect_map?.avatar?:0)
                }
                findViewById<TextView>(R.id.nickName).text = userBean.name
                findViewById<TextView>(R.id.nickName)
                    .setTextColor(
                        if (userBean.vip) mContext.resources.getColor(R.color.color_FFAD00) else mContext.resources.getColor(
                            R.color.rank_white
                        )
                    )
                // Registers seat 0's emoji, gift-count, ShaiZi and plugin views with
                // micrAnimManager under this user id; nothing happens before onEnterRoomResult
                // creates the manager.
                micrAnimManager?.initSeat0(userBean.id?:"",findViewById<SVGAImageView>(R.id.iv_emoji),findViewById<TextView>(R.id.giftNum),findViewById<SVGAImageView>(R.id.iv_shaizi),findViewById<TextView>(R.id.tvPluginAnim))
                // The micro button is only ever made visible here; onDownMicr and
                // onLinkStatusChange hide it.
                if (UserManager.getInstance().isMe(userBean.id)) {
                    findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
                }

            }
        } catch (e: Throwable) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Resets seat 0 after its user stood up or left: re-applies the tag, drops that user's seat
     * animations and ripple, and shows the empty mic. Unlike showSeat0Data it has no try/catch.
     */
    private fun clearSeat0Data(uid: String) {
        val seat0 = RoomInfoManager.getInstance().roomData.seats[0]
        setSeatTag(seat0.tag_id)
        micrAnimManager?.remove(uid) //清空麦位动画
        findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
        findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.nickName).text = R.string.Live_JoinMic.toText()
        findViewById<WaveView2>(R.id.ripple).clear()
    }

    /**
     * Shows or hides the vice seat and its SVGA frame together, and shows the vice charm badge
     * from mikeCharm[9] while charm is open. With preview true only visibility and seat data
     * change: no effect SVGA is loaded on show and the seat data is not cleared on hide.
     */
    fun switchViceShowStatus(show: Boolean, preview: Boolean = false) {
        findViewById<ConstraintLayout>(R.id.viceSeat).visibility =
            if (show) View.VISIBLE else View.INVISIBLE
        findViewById<FrameLayout>(R.id.viceSvgaFl).visibility =
            findViewById<ConstraintLayout>(R.id.viceSeat).visibility
        if (RoomInfoManager.getInstance()?.isOpenedMikeCharm() == true) {
            findViewById<FrameLayout>(R.id.vice_flCharm).visibility = View.VISIBLE
            findViewById<MicrophoneListView>(R.id.micList)?.let{micList->
                micList.micAdapter?.let { micAdapter ->
                    // seat index 9 is the vice seat
                    findViewById<TextView>(R.id.vice_tvCharmMain)?.text = micAdapter.transformation(
                        RoomInfoManager.getInstance()?.mikeCharm?.get(9) ?: 0)
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.vice_flCharm).visibility = View.GONE
            findViewById<TextView>(R.id.vice_tvCharmMain).text = "0"
        }
        if (show) {
            showViceSeatData()
            if (!preview){
                // Looks up the room's effect by roomData.effectid, with −1 when that id is absent,
                // and plays the effect's video url as the vice seat SVGA.
                Config.getConfigValue()?.effects?.find { it.id ==RoomInfoManager.getInstance()?.roomData?.effectid?:-1L }?.let{
                    showViceSvga(it.video.url)
                }
            }
        } else {
            if (!preview){
                clearViceSeatData(RoomInfoManager.getInstance()?.roomData?.seats?.get(9)?.user?.id?:"")
            }
            // The vice SVGA stops on every hide, preview or not.
            findViewById<SVGAImageView>(R.id.viceSvga).stopAnimation()
        }
    }

    /**
     * Decodes the SVGA from the url asynchronously; isDestroyed is checked again in onComplete
     * because the activity may be destroyed while the download runs. Decode errors are ignored and
     * leave the previous drawable, and a malformed url makes the URL constructor throw
     * MalformedURLException on the calling thread.
     */
    fun showViceSvga(url: String) {
        if (isDestroyed) return
        if (svgaParser == null) svgaParser =SVGAParser(this)
        svgaParser?.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (isDestroyed) return
                findViewById<SVGAImageView>(R.id.viceSvga).setImageDrawable(SVGADrawable(videoItem))
                findViewById<SVGAImageView>(R.id.viceSvga).startAnimation()
            }

            override fun onError() {

            }
        })
    }

    /**
     * Vice-seat (index 9) counterpart of showSeat0Data, plus a locked state. An empty locked seat
     * shows the lock icon. An empty open seat shows the empty-mic icon only while vice_bossSvga is
     * visible (tag 1) and the plain empty image otherwise. Open, so subclasses can override it.
     */
    open fun showViceSeatData() {
        try {
            setViceSeatTag(RoomInfoManager.getInstance().roomData.seats[9].tag_id)
            val bean = RoomInfoManager.getInstance().roomData.seats[9]
            // The name is first set from the lock flag and then replaced by the user's name when
            // someone sits here.
            if (bean.locked) {
                findViewById<TextView>(R.id.viceNickName).text = R.string.Live_LockMic.toText()
            } else {
                findViewById<TextView>(R.id.viceNickName).text = R.string.Live_WaitMic.toText()
            }
            if (bean.user == null) {
                findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
                findViewById<ImageView>(R.id.vice_iv_no_say).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.viceNickName).text = if (bean.locked) R.string.Live_LockMic.toText() else R.string.Live_WaitMic.toText()
                if (bean.locked) {
                    findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_lockmic)
                    findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
                } else {
                    if (findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility == View.VISIBLE) {
                        findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_emptymic)
                    } else {
                        findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
                    }
                }
            } else {
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.vice_iv_no_say).visibility = if (bean.muted == 0) View.INVISIBLE else View.VISIBLE
                findViewById<HeaderView>(R.id.viceAvatar).setHeadUrl(bean.user.photo?.small_url)
                findViewById<WaveView2>(R.id.viceRipple).setColorIsBlue(bean.user.gender != 2)
                if (bean.isClearHeadRing) {
                    findViewById<HeaderView>(R.id.viceAvatar).clearHeadRing()
                } else if(!TextUtils.isEmpty(bean.user.headRingUrl)){
                    findViewById<HeaderView>(R.id.viceAvatar).setFrameUrl(bean.user.headRingUrl ?: "")
                } else {
                    findViewById<HeaderView>(R.id.viceAvatar).setFrameUrl(bean.user.effect_map?.avatar)
                }
                findViewById<TextView>(R.id.viceNickName).text = bean.user.name
                //副麦动画
                micrAnimManager?.initViceSeat(
                    bean.user.id ?: "",
                    findViewById<SVGAImageView>(R.id.vice_iv_emoji),
                    findViewById<TextView>(R.id.vice_giftNum),
                    findViewById<SVGAImageView>(R.id.vice_iv_shaizi),
                    findViewById<TextView>(R.id.vice_tvPluginAnim)
                )
                if (UserManager.getInstance().isMe(bean.user.id)) {
                    findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
                }
            }
        }catch (e:Throwable){
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Redraws the vice seat from the current roomData after its user left, then drops that user's
     * animations and ripple; if roomData still lists a user on seat 9, the avatar is left as it
     * is.
     */
    private fun clearViceSeatData(uid: String) {
        setViceSeatTag(RoomInfoManager.getInstance().roomData.seats[9].tag_id)
        val bean = RoomInfoManager.getInstance().roomData.seats[9]
        if (bean.locked) {
            findViewById<TextView>(R.id.viceNickName).text = R.string.Live_LockMic.toText()
        } else {
            findViewById<TextView>(R.id.viceNickName).text = R.string.Live_WaitMic.toText()
        }
        if (bean.user == null) {
            findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
            findViewById<ImageView>(R.id.vice_iv_no_say).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.viceNickName).text = if (bean.locked) R.string.Live_LockMic.toText() else R.string.Live_WaitMic.toText()
            if (bean.locked) {
                findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_lockmic)
                findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility = View.INVISIBLE
            } else {
                if (findViewById<SVGAImageView>(R.id.vice_bossSvga).visibility == View.VISIBLE) {
                    findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.icon_emptymic)
                } else {
                    findViewById<HeaderView>(R.id.viceAvatar).setImageRes(R.mipmap.img_seat_empty)
                }
            }
        }
        micrAnimManager?.remove(uid)
        findViewById<WaveView2>(R.id.viceRipple).clear()
    }

    /**
     * Single mode hides the mic list and wait-list entry and puts the member-in SVGA 43 dp below
     * the mini nickname. Multi mode shows the list, shows the wait-list entry to managers, and
     * aligns the SVGA's bottom 5 dp above the mic list's bottom.
     */
    fun refreshModeUi() {
        if (isSingleMode()) {
            findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.GONE
            findViewById<Group>(R.id.requesting_audio_layout)?.visibility = View.GONE
        } else {
            findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.VISIBLE
            findViewById<Group>(R.id.requesting_audio_layout)?.visibility = if (userStyle.isManager && isShowWaitingList)  View.VISIBLE else View.GONE
            // Scrolls the message list to its end 300 ms later, unless the screen is finishing by
            // then.
            post(300L) {
                if (!isFinishing) {
                    findViewById<RecyclerView>(R.id.message_list).scrollBy(0, Int.MAX_VALUE)
                }
            }
        }
        val params = findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams as ConstraintLayout.LayoutParams
        if (isSingleMode()) {
            params.topToBottom = findViewById<TextView>(R.id.miniMemberInNick).id
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            params.bottomMargin = 0
            params.topMargin = UIUtil.dip2px(this, 43.0)
        } else {
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = findViewById<MicrophoneListView>(R.id.micList).id
            params.bottomMargin = UIUtil.dip2px(this, 5.0)
            params.topMargin = 0
        }
        findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams = params
    }

    /**
     * The new bean is stored in RoomInfoManager before the name is shown, so later chatRoomInfo
     * reads see the update.
     */
    override fun onRoomInfoUpdate(chatRoomBean: ChatRoomBean) {
        RoomInfoManager.getInstance().updateChatRoom(chatRoomBean)
        findViewById<MarqueeTextView>(R.id.roomName).setText(chatRoomBean.name)
    }

    /**
     * Passes gifUrl as the animation url and imageUrl as the result resource, the same mapping
     * onMicrAnim uses.
     */
    fun handlerRoomExpression(gifUrl:String,imageUrl:String,user:UserInfo,type:Int){
        addAnimojiAnim(user.id,gifUrl,imageUrl,type)
    }

    override fun onSetMicrListDatas(datas: List<MicrListBean>) {
        findViewById<MicrophoneListView>(R.id.micList).setDatas(datas)
    }

    /**
     * 上麦成功
     */
    override fun onLinkSuccess() {
        // A user who is not host is now seated, so the wait popup closes; a host keeps it open and
        // only its state flags change.
        actionEvent2(this, "apple_mic_suc")
        if (userStyle != RoomUserStyle.HOST) {
            if (waitingMicroPopupWindow != null) {
                waitingMicroPopupWindow!!.dismiss()
            }
        } else {
            waitingMicroPopupWindow?.updateState(false, true)
        }
    }

    /**
     * The PK dialog, if present, is refreshed after the list changes because it lists who is
     * seated.
     */
    override fun onUpMicr(index: Int) {
        findViewById<MicrophoneListView>(R.id.micList).upMicr(index)
        pkDialog?.notifyDataSetChanged()
    }

    /**
     * Leaving the mic ends the Chromons fragment and the user's own seat animations; joining does
     * nothing here.
     */
    override fun isSelfMickChange(isOnMicr: Boolean) {
        if (!isOnMicr) {
            val fragment = getFragment(ChromonsFragment::class.java)
            if (fragment is ChromonsFragment) {
                fragment.finishFragment()
            }
            micrAnimManager?.remove(UserManager.getInstance().userId)
        }
    }

    /**
     * Index 0 is the owner seat, drawn outside the list; every other index maps to adapter
     * position index − 1. Status 0 clears the ring and, when the current user is VIP, falls back
     * to the current user's own effect_map avatar frame.
     */
    override fun onHeadRingChange(index: Int, state: GoodsDressUpUse) {
        if (index == 0) {
            if (state.status == 0) {
                findViewById<HeaderView>(R.id.avatar).clearHeadRing()
                UserManager.getInstance().userInfo?.run{
                    if(vip){
                        findViewById<HeaderView>(R.id.avatar).setFrameUrl(effect_map?.avatar)
                    }
                }
            } else {
                findViewById<HeaderView>(R.id.avatar).setFrameUrl(state.url?:"")
            }
        } else {
            findViewById<MicrophoneListView>(R.id.micList).micAdapter?.notifyItemChanged(index - 1)
        }
    }

    /**
     * 麦位照片修改
     */
    override fun onHeadPhotoChange(index: Int, state: RoomMicrUserPhotoBus) {
        // Same index mapping: seat 0 updates the header view directly and seat n refreshes adapter
        // item n − 1. Example: seat 3 refreshes item 2.
        if (index == 0) {
            findViewById<HeaderView>(R.id.avatar).setHeadUrl(state.photo)
        } else {
            findViewById<MicrophoneListView>(R.id.micList).micAdapter?.notifyItemChanged(index - 1)
        }
    }

    /**
     * 下麦
     */
    override fun onDownMicr(index: Int, uid: String) {
        // The micro button is hidden only for the current user and only in multi mode; the uid's
        // animations are dropped before the list removes the seat.
        if (uid == UserManager.getInstance().userId && !isSingleMode()) {
            findViewById<ImageView>(R.id.micro).visibility = View.GONE
        }
        removeMicrAnim(uid)
        findViewById<MicrophoneListView>(R.id.micList).downMicr(index)
        pkDialog?.notifyDataSetChanged()
    }

    /**
     * 封麦或解禁麦位
     */
    override fun onLockUnlockMicr(index: Int) {
        findViewById<MicrophoneListView>(R.id.micList).lockUnlockMicr(index)
    }

    /**
     * 禁麦或解禁麦位
     */
    override fun onMuteUnmuteMicr(index: Int, muted: Int) {
        findViewById<MicrophoneListView>(R.id.micList).muteUnmuteMicr(index, muted, this)
    }

    //直接设置等待表的数据
    override fun onSetWaitListDatas(data: List<UserInfo?>) {
        waitingMicroPopupWindow?.setDatas(data as List<UserInfo>) // the manager's own list, which waitAdd and waitCancel change
        // Each wait-list change ends with the subclass hook onWaittingMicrListChange.
        onWaittingMicrListChange()

    }

    //等待麦位增加了一个用户,更新等待表给UI
    override fun onWaitAdd() {
        waitingMicroPopupWindow?.add()
        onWaittingMicrListChange()

    }

    //等待表发生了变化造成等待麦序用户的删除
    override fun onWaitCancelOrExit(index: Int) {
        waitingMicroPopupWindow?.remove(index)
        onWaittingMicrListChange()
    }

    override fun onLinkStatusChange(linkState: LinkState) {
        // Every link change resets the micro icon to not selected; restoreMicrData re-applies the
        // mute state afterwards.
        findViewById<ImageView>(R.id.micro).isSelected = false
        when (linkState) {
            //连麦失败，允许再次申请
            LinkState.NORMAL, LinkState.REQUESTING -> {
                // Both the not-linked and the requesting states hide the micro button; only LINKED
                // shows it.
                findViewById<ImageView>(R.id.micro).visibility = View.GONE
            }
            //连麦成功
            LinkState.LINKED -> {
                findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
            }
            else -> {
                //nothing todo
            }
        }
    }

    override fun onRemoveAnim(uid: String) {
        removeMicrAnim(uid)
    }

    /**
     * 等待麦位队列变更
     */
    override fun onWaitChange() {
        onWaittingMicrListChange()
    }

    /**
     * 播放麦位表情动画
     */
    override fun onMicrAnim(imageUrl: String, gifUrl: String, user: UserInfo?, type: Int) {
        addAnimojiAnim(user?.id ?: "", gifUrl, imageUrl, type)
    }

    /**
     * 用户离开房间
     */
    open fun memberExit(name: String?, userId: String) {
        // An empty id is ignored; any other id is removed from both the seat list and the wait
        // list in MicrListManager.
        if (!TextUtils.isEmpty(userId)) {
            MicrListManager.removeFromMicrListAndWaitting(userId)
        }
    }

    /**
     * 报告麦位说话音量
     */
    override fun onReportSpeaker(meSpeak: Int?, speakers: MutableMap<String, Int>?) {
        // Runs on the cache thread pool. The local user's volume joins the map only above 5.
        // Example: meSpeak 12 with speakers {a: 8} becomes {a: 8, me: 12}, while meSpeak 4 leaves
        // the map unchanged. With a null map only the local user can animate.
        ThreadPool.submitToCacheThreadPool {
            val volume: Int = meSpeak ?: 0
            if (null == speakers) {
                //只有自己说话的时候
                if (volume > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    playSpeakAnim(mutableMapOf(kotlin.Pair(UserManager.getInstance().userId, volume)))
                }
            } else {
                if (volume > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    // Writes into the map the caller passed in, not into a new one.
                    speakers[UserManager.getInstance().userId] = volume
                }
                playSpeakAnim(speakers)
            }
        }
    }

    /**
     * Runs on the worker thread, so every view update is posted through HandlerPool while the
     * seat-id lookups and volume checks stay on the worker. The mic list gets the whole map; seats
     * 0 and 9 get a ripple only when their user's volume is above 5.
     */
    private fun playSpeakAnim(speakers: MutableMap<String, Int>) {
        HandlerPool.post {
            findViewById<MicrophoneListView>(R.id.micList)?.setSpeakers(speakers)
        }

        var masterId = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
        var masterVolume = speakers[masterId] ?: 0
        if (!TextUtils.isEmpty(masterId) && masterVolume > 5) {
            HandlerPool.post {
                findViewById<WaveView2>(R.id.ripple).addWave(masterVolume)
            }

        }
        var assistantId = RoomInfoManager.getInstance()?.roomData?.seats?.get(9)?.user?.id ?: ""
        var assistantVolume = speakers[assistantId] ?: 0
        if (!TextUtils.isEmpty(assistantId) && assistantVolume > 5) {
            HandlerPool.post {
                findViewById<WaveView2>(R.id.viceRipple).addWave(assistantVolume)
            }
        }
    }

    fun queryUserStatus(uid: String): UserStatusBean {
        return MicrListManager.queryUserStatus(uid)
    }

    /**
     * 让用户下麦
     */
    fun downMicr(uid: String) {
        // Sends the down-mic request for a user on the list, on seat 0 or on seat 9; any other uid
        // is ignored.
        if (MicrListManager.getIndexInMicrList(uid) < 0) {
            var masterId = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            if (masterId == uid) {
                NetInterfaceUtils.downMic(chatRoomInfo.roomid.toString(), uid, this)
                return
            }
            var assistantId = RoomInfoManager.getInstance()?.roomData?.seats?.get(9)?.user?.id ?: ""
            if (assistantId == uid) {
                NetInterfaceUtils.downMic(chatRoomInfo.roomid.toString(), uid, this)
                return
            }
            //该用户既不在房主麦位也不在副房主麦位
            return
        } else {
            NetInterfaceUtils.downMic(chatRoomInfo.roomid.toString(), uid, this)
        }
    }

    /**
     * 清除麦列表
     */
    override fun clearMicrListAndWaitList() {
        // Clears the list view and the popup, then lets the subclass redraw through the wait-list
        // hook.
        findViewById<MicrophoneListView>(R.id.micList).clearMicrListAndWaitList()
        waitingMicroPopupWindow?.clearMicrListAndWaitList()
        onWaittingMicrListChange()
    }

    /**
     * Loads the background on an io thread and shows the layered drawable on the main thread; an
     * empty url returns before any work, and load errors only print a stack trace.
     */
    override fun onBgChange() {
        val url = RoomInfoManager.getInstance()?.chatRoomInfo?.bg?.big_url ?: ""
        if (TextUtils.isEmpty(url)) {
            return
        }
        //背景图上叠加一层半透明黑色蒙层
        add(Observable.just(url).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                LayerDrawable(
                    arrayOf<Drawable>(
                        BitmapDrawable(resources, loadBgBitmap()),
                        ColorDrawable(0x33000000)
                    )
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (it != null) {
                    findViewById<ImageView>(R.id.iv_bg).setImageDrawable(it)
                }
            }, Consumer<Throwable> { it.printStackTrace() })
        )
    }

    /**
     * Glide's submit().get() blocks and must not run on the main thread, which onBgChange ensures
     * by mapping on Schedulers.io(). The url is read again from RoomInfoManager, and the bitmap is
     * center-cropped to the full screen size.
     */
    private fun loadBgBitmap() = Glide.with(this).asBitmap().load(RoomInfoManager.getInstance().chatRoomInfo.bg.big_url)
        .centerCrop().submit(
            ScreenUtil.getScreenWidth(SampleApplicationLike.getApp()), ScreenUtil.getScreenHeight(
                SampleApplicationLike.getApp()
            )
        ).get()

    /**
     * Refuses an all-room donation while the online count is 1 or less; otherwise runs
     * startDonateBlock in a main-thread coroutine, which receives the listener for its result.
     * Example: onlines 1 shows the toast and returns.
     */
    fun startDonate(
        users: List<MicrUserInfo>,
        gift: Gift,
        number: Int,
        listener: (Boolean) -> Unit,
    ) {
        if(users is GiftDialog.AllRoomUserList){
            if(chatRoomInfo.onlines <= 1){
                showToast(getString(R.string.Live_CallPartnersTip))
                return
            }
        }
        main{
            startDonateBlock(this@BaseAudioRoomActivity, gift, users, listener, number)
        }
    }

    /**
     * hitNum is incremented before the block is launched, so the block sees the count that
     * includes this hit.
     */
    fun lineClickDonate() {
        hitNum += 1
        main{
            lineClickDonateBlock(this@BaseAudioRoomActivity)
        }
    }

    /**
     * Ends a combo and reports it once: one line per receiver for normal gifts, a single all-mic
     * line, or a single whole-room line, each sent to the room and added locally. Every branch
     * resets the combo state, and the gift lock is released at the end whichever branch ran.
     */
    fun stopLineClickDonate() {
        curHitId=""
        val giftName=Gift.getGiftOfConfig(curGift)?.name?:""
        val video=Gift.getGiftOfConfig(curGift)?.video
        // Fudai combos and combos with no hits skip the per-receiver report.
        if (!curIsFudai && curDonateNames.size > 0 && hitNum > 0) {
            curDonateNames.forEachIndexed { _, user ->
                // hitNum is reset below, so the launched block gets the current count
                val num = hitNum
                main {
                    stopLineClickDonateBlock(user, num, this@BaseAudioRoomActivity, giftName, video)
                }
            }
            curGift = 0
            hitNum = 0
            curUserIds = ""
            curIsFudai = false
        } else if (sendAllMic && hitNum > 0) {
            // Sent to the room with action room.imShowGift and mirrored locally as a GiftContent
            // marked isAllMember, with the same sender, gift, count and label.
            val msg = DiyBean<GiftDonateContent>()
            msg.action = "room.imShowGift"
            msg.data = GiftDonateContent()
            msg.data.fromName = UserManager.getInstance().userInfo.name
            msg.data.fromId = UserManager.getInstance().userInfo.id
            msg.data.toName =  getString(R.string.Live_SendAllMicOrder)
            msg.data.giftName = giftName
            msg.data.num = hitNum
            RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(msg)
            val content = GiftContent()
            content.fromName = msg.data.fromName
            content.fromId = msg.data.fromId
            content.isAllMember = true
            content.giftName = msg.data.giftName
            content.giftNum = msg.data.num
            content.toName = msg.data.toName
            RoomInfoManager.getInstance()?.roomMessageManager?.addGiftMsg(content, UserManager.getInstance().userInfo)
            curGift = 0
            hitNum = 0
            curUserIds = ""
            curIsFudai = false
        } else if (curDonateNames is GiftDialog.AllRoomUserList && hitNum > 0) {
            val msg = DiyBean<GiftDonateContent>()
            msg.action = "room.imShowGift"
            msg.data = GiftDonateContent()
            msg.data.fromName = UserManager.getInstance().userInfo.name
            msg.data.fromId = UserManager.getInstance().userInfo.id
            msg.data.toName = getString(R.string.Live_RoomAllMemmer)
            msg.data.giftName = giftName
            msg.data.num = hitNum
            RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(msg)
            val content = GiftContent()
            content.fromName = msg.data.fromName
            content.fromId = msg.data.fromId
            content.isAllMember = true
            content.giftName = msg.data.giftName
            content.giftNum = msg.data.num
            content.toName = msg.data.toName
            RoomInfoManager.getInstance()?.roomMessageManager?.addGiftMsg(content, UserManager.getInstance().userInfo)
            curGift = 0
            hitNum = 0
            curUserIds = ""
            curIsFudai = false
        } else {
            curGift=0
            hitNum=0
            curUserIds=""
            curIsFudai=false
        }

        if (giftLock.isLocked){
            giftLock.unlock()
        }
    }


    /**
     * Maps the slot index from GiftShowManager to one of three floating gift views; any other
     * index is dropped.
     */
    override fun showGiftAnimator(msg: GiftInfo, index: Int) {
        if (isFinishing)
            return
        findViewById<RoomGiftView>(
            when (index) {
                0 -> R.id.gift_float_item
                1 -> R.id.gift_float_item2
                2 -> R.id.gift_float_item3
                else -> return
            }
        ).show(msg)


    }


    //添加礼物动画
    fun addGiftAnim(uid: String, url: String, num: Int) {
        // Queues a gift animation on the receiver's seat: seats 0 and 9 use their own emoji and
        // count views, and list seats use the views the mic list returns for the uid. A uid with
        // no seat gets no animation.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url))
            return
        val bean = MicrAnimManager.AnimBean()
        bean.animType = MicrAnimManager.AnimType.Gift
        bean.num = num
        bean.url = url
        // An empty seat gives an empty id, which cannot equal the uid already checked as
        // non-empty.
        if (RoomInfoManager.getInstance().roomData.seats.get(0).user?.id ?: "" == uid) {
            micrAnimManager?.addAnim(
                uid, findViewById(R.id.iv_emoji),
                findViewById(R.id.giftNum), bean
            )
        } else if (RoomInfoManager.getInstance().roomData.seats.get(9).user?.id ?: "" == uid) {
            micrAnimManager?.addAnim(
                uid, findViewById(R.id.vice_iv_emoji),
                findViewById(R.id.vice_giftNum), bean
            )
        } else {
            findViewById<MicrophoneListView>(R.id.micList).getUidAnimViews(uid)?.let {
                micrAnimManager?.addAnim(uid, it.first!!, it.second!!, bean)
            }
        }
    }

    //type大于100表示为塞子
    open fun addAnimojiAnim(uid: String, url: String, resultRes: String, type: Int) {
        // Queues an emoji or ShaiZi animation on the seat of uid, choosing the ShaiZi or emoji
        // views of seat 0, seat 9 or the list seat. Type 106 skips the empty uid and url check.
        // Example: type 103 on seat 9 plays on vice_iv_shaizi with vice_tvPluginAnim.
        if(RoomInfoManager.getInstance() == null){
            return
        }
        if(type != 106){
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url))
                return
        }
        val bean = MicrAnimManager.AnimBean()
        bean.animType = if (type>100) MicrAnimManager.AnimType.ShaiZi else MicrAnimManager.AnimType.Animoji
        bean.url = url
        bean.resultRes = resultRes
        bean.type = type
        // No elvis here, unlike addGiftAnim: an empty seat's null id never equals uid.
        if (RoomInfoManager.getInstance().roomData.seats.get(0).user?.id == uid) {
            //座位塞子
            if (type>100){
                micrAnimManager?.addAnim(
                    uid, findViewById(R.id.iv_shaizi),
                    findViewById(R.id.tvPluginAnim), bean
                )
            }else{
                micrAnimManager?.addAnim(
                    uid, findViewById(R.id.iv_emoji),
                    findViewById(R.id.giftNum), bean
                )
            }

        } else if (RoomInfoManager.getInstance().roomData.seats.get(9).user?.id == uid) {
            //副麦底塞子
            if (type>100){
                micrAnimManager?.addAnim(
                    uid, findViewById(R.id.vice_iv_shaizi),
                    findViewById(R.id.vice_tvPluginAnim), bean
                )
            }else {
                micrAnimManager?.addAnim(
                    uid, findViewById(R.id.vice_iv_emoji),
                    findViewById(R.id.vice_giftNum), bean
                )
            }
        } else {
            //麦上的人放塞子
            findViewById<MicrophoneListView>(R.id.micList).getUidAnimViews(
                uid,
                type>0
            )?.let {
                micrAnimManager?.addAnim(uid, it.first!!, it.second!!, bean)
            }
        }
    }

    fun removeMicrAnim(uid: String) {
        if (TextUtils.isEmpty(uid))
            return
        micrAnimManager?.remove(uid)
    }

    /**
     * Mode 1 counts as single mode; every other mode value is treated as multi mode throughout
     * this class.
     */
    fun isSingleMode(): Boolean {
        return chatRoomInfo.mode == 1
    }

    /**
     * Negative codes are failures; any other code runs the full success setup. Both the manager's
     * enter result and reEnter (code 1) arrive here, so the success branch runs on both fresh and
     * resumed rooms.
     */
    override fun onEnterRoomResult(code: Int, cause: String?) {
        // 关闭进入房间等待提示窗
        try {
            // Errors while dismissing are swallowed, so a dialog whose window is already gone
            // cannot stop result handling.
            loadingDialog?.run { tryDismiss(this) }
        } catch (_: Throwable) {
        }
        if (code < 0) {
            // Apart from −3, a failure with a cause shows it, destroys the room state and finishes
            // 3000 ms later; the single cause text matched below opens the password dialog instead
            // and keeps the room state.
            if (cause != null && code != -3) {
                cause.e(TAG)
                if ("房间已加密" == cause) {
                    showPwdDialog()
                    return
                }
                showCustomToast(cause)
                if (RoomInfoManager.getInstance() != null) {
                    RoomInfoManager.getInstance().destroy()
                }
                HandlerPool.postDelayed(3000) {
                    finish()
                }
            }
            // The analytics event fires only once, because the first2 flag is cleared after
            // sending.
            if (SPUtil.readBoolean("register", "first2", false)) {
                justFirebaseEvent(this@BaseAudioRoomActivity, "First_enter_room_Fail")
                SPUtil.write("register", "first2", false)
            }
            // Code −3 opens the audience end screen with the room id and the owner id, then
            // destroys the room state and finishes.
            if (code == -3) {
                AudioRoomEndAudienceActivity.start(
                    this,
                    RoomInfoManager.getInstance().chatRoomInfo.roomid,
                    RoomInfoManager.getInstance().chatRoomInfo.user?.id ?: ""
                )
                RoomInfoManager.getInstance().destroy()
                finish()
            }
        } else {
            "进入房间成功".e(TAG)

            if (SPUtil.readBoolean("register", "first", false)) {
                justFirebaseEvent(this@BaseAudioRoomActivity, "First_enter_room_Successful")
                SPUtil.write("register", "first", false)
            }
            // Audio output is switched to the speaker on every successful entry.
            RtcCapabilitiesManager.setSpeaker(true)
            // Registered only on success; onFinish removes them with the matching unregister
            // calls.
            RoomInfoManager.getInstance().roomMessageManager.registerRoomEventCallback(this)
            RoomInfoManager.getInstance().roomEnterAndExitManager.registerLeaveRoomListener(this)
            initInput()
            refreshModeUi()
            // Created here, before showSeat0Data and switchViceShowStatus, because both register
            // seat views with it.
            micrAnimManager = MicrAnimManager(this)

            onBgChange()
            initClickEvent()
            showSeat0Data()
            // 开启/关闭副麦
            if (supportFragmentManager.findFragmentByTag("ViceSeatOpenFragment") == null) {
                // Skipped while a fragment tagged ViceSeatOpenFragment is attached.
                switchViceShowStatus(RoomInfoManager.getInstance().roomData.isViceSeatOpen)
            }

            setOnlineNum()

            //礼物动画
            GiftShowManager.setCallback(this)
            // 增加主持人列表变化监听
            RoomInfoManager.getInstance().registerHostListChangeListener(this)
            // 禁音列表变化监听
            RoomInfoManager.getInstance().registerMuteListChangeListener(this)
            //添加发送消息接口回调
            RoomInfoManager.getInstance().roomMessageManager.registerMsgSendCallback(this)
            RoomInfoManager.getInstance().roomMessageManager.setRoomFollowMsgCallback(this)
            // 初始化user数据
            RoomInfoManager.getInstance()?.activityCreate(this)
            findViewById<MarqueeTextView>(R.id.roomName).setText(chatRoomInfo.name)
            // Two seconds later the name is padded with full-width spaces to at least 14
            // characters and set to marquee. Example: a 9-character name gets 5 spaces. isOnFinish
            // stops the task once the screen has closed.
            HandlerPool.postDelayed(2000) {
                if (isOnFinish) return@postDelayed
                val roomName = findViewById<MarqueeTextView>(R.id.roomName).text.toString()
                var str = StringBuilder(roomName)
                while (str.length < 14) {
                    val space = "　"
                    str.append(space)
                }
                findViewById<MarqueeTextView>(R.id.roomName).text = str.toString()
                findViewById<MarqueeTextView>(R.id.roomName).setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
            findViewById<TextView>(R.id.tvPrettyNo).visibility =
                if (RoomInfoManager.getInstance().chatRoomInfo.no_reserved) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.room_id).text =
                RoomInfoManager.getInstance().chatRoomInfo.no.toString()
            // 如果0号麦位上是自己，设置link状态。
            if (UserManager.getInstance().isMe(RoomInfoManager.getInstance().roomData.seats[0].user?.id ?: "")) {
                MicrListManager.linkState = LinkState.LINKED
            }
            // The cast only checks the adapter type; seat 0's charm text uses its transformation.
            val list =
                findViewById<MicrophoneListView>(R.id.micList)?.micAdapter as? MicroListAdapter
            if (list != null) {
                findViewById<TextView>(R.id.tvCharmMain)?.run {
                    val charmMain = RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0
                    text = list.transformation(charmMain)
                }
            }
            // The speaker icon follows the engine: selected means all remote audio is muted.
            findViewById<ImageView>(R.id.speaker).isSelected = RtcCapabilitiesManager.getMuteAllRemoteAudio()
            //通知栏权限检查
            if (NotificationManagerCompat.from(this).areNotificationsEnabled() == false) {
                // Without notification permission, a dialog that cannot be cancelled offers the
                // app's settings page; an earlier instance is dismissed first, so only one is
                // kept, and monResume checks later whether the user closed it.
                notificationRequestDialog?.apply { tryDismiss(this) }
                notificationRequestDialog = RoomConfirmDialog(
                    this,
                    title = getString(R.string.Common_Tips),
                    content = getString(R.string.room_request_notification_permission_alert),
                    leftText = getString(R.string.Open_Notify_Later),
                    rightText = getString(R.string.Nofity_GoToPush)
                ).apply {
                    setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                    setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                    setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() = Unit

                        override fun onRightButtonClick() {
                            this@BaseAudioRoomActivity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                addCategory(Intent.CATEGORY_DEFAULT)
                                data = android.net.Uri.parse("package:${this@BaseAudioRoomActivity.packageName}")
                            })
                        }
                    })
                    setButtonHeight(40)
                    setCancelable(false)
                    try {
                        // show() is skipped while finishing, and any exception it throws is only
                        // printed.
                        if (!this@BaseAudioRoomActivity.isFinishing) show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            //游戏检查
            main {
                // For rooms with isludo 1 the Ludo info is fetched in the coroutine before
                // recoveryGame; if awaitOrThrow throws, recoveryGame does not run in that call.
                if (RoomInfoManager.getInstance()?.chatRoomInfo?.isludo == 1) {

                    val response = getIPost().getLudoInfo(roomId)
                        .awaitOrThrow(this@BaseAudioRoomActivity)
                    LudoGameFragment.gameData = response.info
                }
                recoveryGame()
            }
        }
    }

    /**
     * Dismisses the notification dialog so its window does not outlive the activity, and asks
     * VideoGiftDownloader to save to local storage before the base teardown.
     */
    override fun monDestroy() {
        notificationRequestDialog?.apply {
            tryDismiss(this)
        }
        VideoGiftDownloader.saveToLocal()
        super.monDestroy()
    }

    /**
     * Ludo takes priority when gameData exists; otherwise recoveryTurn runs when roomData.tb is
     * non-null. A minimized game hides the container, and a matchLudo launch opens a new
     * LudoGameFragment when no game fragment is attached.
     */
    private fun recoveryGame() {
        RoomInfoManager.getInstance()?.roomData?.run {
            if (LudoGameFragment.gameData != null) {
                recoveryLudo()
            } else if (tb != null) {
                recoveryTurn()
            }
            if (RoomInfoManager.getInstance().isTurnMini) {
                findViewById<FrameLayout>(R.id.gameContent).visibility = View.GONE
            }
            if (supportFragmentManager.findFragmentByTag("audioRoomGameLayout") == null && intent.getBooleanExtra(
                    "matchLudo",
                    false
                )
            ) {
                findViewById<FrameLayout>(R.id.gameContent).visibility = View.VISIBLE
                RoomInfoManager.getInstance()?.isTurnMini = false
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        com.cuechat.voice.group.R.id.gameContent,
                        LudoGameFragment(),
                        "audioRoomGameLayout"
                    )
                    .commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Replaces the game fragment with a new LudoGameFragment when none is attached or the attached
     * one's knowState differs from gameData.state; a fragment already in step is left alone.
     */
    private fun recoveryLudo() {
        val local = LudoGameFragment.gameData
        if (LudoGameFragment.gameData != null) {
            (supportFragmentManager.findFragmentByTag("audioRoomGameLayout") as? LudoGameFragment)
                .let {
                    if (it == null || local == null || local.state != it.knowState) {
                        findViewById<FrameLayout>(R.id.gameContent).visibility = View.VISIBLE
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                com.cuechat.voice.group.R.id.gameContent,
                                LudoGameFragment(),
                                "audioRoomGameLayout"
                            )
                            .commitNowAllowingStateLoss()
                    }

                }
        }

    }

    /**
     * 恢复游戏
     */
    private fun recoveryTurn() {
        // Three outcomes. Ended or absent data clears roomData.tb and removes the game fragment.
        // With timeRemain below 500, data is cleared only while the game container is hidden.
        // Otherwise, unless PlateRunningFragment.isRunning, a PlateGameFragment is shown through
        // commitAllowingStateLoss, which, unlike the removals, is not applied immediately.
        val roomData = RoomInfoManager.getInstance().roomData
        // state 4 表示转盘已结束
        if (roomData.tb == null || roomData.tb.state == 4) {
            RoomInfoManager.getInstance().roomData.tb = null
            val visibleFragment = supportFragmentManager.findFragmentByTag("audioRoomGameLayout")
            if (visibleFragment != null) {
                supportFragmentManager.beginTransaction().remove(visibleFragment).commitNowAllowingStateLoss()
                findViewById<FrameLayout>(R.id.gameContent).visibility = View.GONE
            }
        } else if (roomData.tb.timeRemain < 500) {
            if (findViewById<FrameLayout>(R.id.gameContent).visibility != View.VISIBLE) {
                RoomInfoManager.getInstance().roomData.tb = null
                val visibleFragment = supportFragmentManager.findFragmentByTag("audioRoomGameLayout")
                if (visibleFragment != null) {
                    supportFragmentManager.beginTransaction().remove(visibleFragment).commitNowAllowingStateLoss()
                    findViewById<FrameLayout>(R.id.gameContent).visibility = View.GONE
                }
            }
        } else {
            if (PlateRunningFragment.isRunning) {
                return
            }
            findViewById<FrameLayout>(R.id.gameContent).visibility = View.VISIBLE
            findViewById<RoomPlateGameImageView>(R.id.plateGame).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().replace(com.cuechat.voice.group.R.id.gameContent, PlateGameFragment(), "audioRoomGameLayout").commitAllowingStateLoss()
        }
    }

    /**
     * activity回到前台
     */
    override fun monResume() {
        // Acts once after the notification dialog has been closed: the reference is cleared so
        // later resumes skip this, and showNotification is called. While the dialog still shows
        // nothing happens.
        super.monResume()
        val dialog = notificationRequestDialog ?: return
        if (!dialog.isShowing) {
            notificationRequestDialog = null
            var roomInfoManager = RoomInfoManager.getInstance() ?: return
            roomInfoManager.showNotification()
        }
    }

    /**
     * 显示进入密码房间对话框
     */
    private fun showPwdDialog() {
        // Confirm stores the entered password in roomPwd, shows the existing or a new loading
        // dialog and calls enterRoom again, whose result returns to onEnterRoomResult; cancel
        // destroys the room state and finishes.
        ChatroomPwdDialog((getActivity(this) as BaseActivity), this.chatRoomInfo!!.roomid, {
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.showLoadingDialog(this, toText(R.string.Live_EnteringLivingRoom))
                loadingDialog?.setCancelable(false)
                loadingDialog?.show()
            } else {
                loadingDialog?.show()
            }
            BaseAudioRoomActivity.roomPwd = it
            RoomInfoManager.getInstance().roomEnterAndExitManager.enterRoom()
        }, {
            RoomInfoManager.getInstance()?.destroy()
            finish()
        })
    }

    /**
     * 设置其他人的麦的状态
     */
    open fun setOtherMicStatus(uid: String?, iv_no_say: View, ripple: WaveView2, muted: Int) {
        // muted 0 hides the badge; 1 and 2 show it and clear the ripple. When the seat is the
        // current user's, the micro icon follows. Any other value changes nothing.
        when (muted) {
            0 -> {
                iv_no_say.visibility = View.INVISIBLE
                if (UserManager.getInstance().isMe(uid)) {
                    findViewById<ImageView>(R.id.micro).isSelected = false
                }
            }
            1 -> {
                iv_no_say.visibility = View.VISIBLE
                ripple.clear()
                if (UserManager.getInstance().isMe(uid)) {
                    findViewById<ImageView>(R.id.micro).isSelected = true
                }
            }
            2 -> {
                iv_no_say.visibility = View.VISIBLE
                ripple.clear()
                if (UserManager.getInstance().isMe(uid)) {
                    findViewById<ImageView>(R.id.micro).isSelected = true
                }
            }
        }
    }

    /**
     * 离开房间的返回
     */
    override fun onLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?) {
        // The game fragment and loading dialog go first on every result. Code −1 only shows the
        // error and keeps the screen. Otherwise RoomUtils.fromUtils finishes with no end screen;
        // failing that, a Balance opens the owner end screen, and code 1 without one opens the
        // audience end screen.
        val visibleFragment = supportFragmentManager.findFragmentByTag("audioRoomGameLayout")
        if (visibleFragment != null) {
            supportFragmentManager.beginTransaction().remove(visibleFragment).commitNowAllowingStateLoss()
        }
        if (loadingDialog != null) {
            DialogUtilKt.tryDismiss(loadingDialog!!)
        }
        isLeaveRoomed = true
        if (code == -1) {
            data?.second?.message?.let { showCustomToast(it) }
            return
        }
        RoomInfoManager.getInstance()?.activityDestroy(this)
        if (RoomUtils.fromUtils) {
            finish()
            return
        }
        if (data?.first != null) {
            AudioRoomEndHouseOwnerActivity.start(this, data.first!!)
            finish()
        } else {
            if (code == 1) {
                // The room id text is parsed back to Int, with 0 when it is not numeric.
                AudioRoomEndAudienceActivity.start(this, roomId?.toIntOrNull()
                        ?: 0, chatRoomInfo?.user?.id ?: "")
            }
            finish()
        }
    }

    /**
     * 显示用户的风格变化
     */
    override fun onUserStyleChange(style: RoomUserStyle) {
        userStyleChange(style)
    }

    /**
     * Dispatches room events by AppRoomEvent; most branches read fields from the JSON object in
     * customMsgData.first and then redraw seats, queue animations or post on RxBus2.
     */
    override fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: Pair<JSONObject, UserInfo>?) {
        if(userStyle == null) return
        AppRoomEvent.typeOfValue(eventCode)?.let<AppRoomEvent, Unit> {
            when (it) {
                // Only a lock change on the vice seat (no 9) is redrawn in this branch.
                AppRoomEvent.lockMic -> {
                    // 9 号麦位为副麦
                    if (customMsgData!!.first!!.getIntValue("no") == 9) {
                        showViceSeatData()
                    }
                }
                AppRoomEvent.vipSeatState -> {
                    switchViceShowStatus(RoomInfoManager.getInstance()?.roomData?.isViceSeatOpen ?: false)
                }
                AppRoomEvent.enter -> {
                    // 房间在线人数
                    setOnlineNum()
                    // A recovery enter returns right after the count update, so no mount or
                    // entrance animation plays for it.
                    val first = customMsgData?.first
                    val enterUser = first?.getObject("user", UserInfo::class.java)
                    val isRecovery = first?.getBooleanValue("recovery")
                    if(isRecovery!!) return
                    val userName = if (enterUser == null) toText(R.string.Live_Anonymous) else enterUser.name

                    // 前提是开启特效 如果未开启则无需展示
                    if(CacheManager.getBoolean("svga_switch", true)){
                        // 座驾动画
                        val mountId = enterUser?.effect_map?.mount ?: 0
                        // Only config items of type 7 join the mount queue; the mount id comes
                        // from the user's effect_map and defaults to 0.
                        val mountBean: MallGoodsConfigBean? = Config.getConfig()?.result?.itemMap?.get(mountId)
                        mountBean?.let { bean ->
                            if (bean.type == 7) mountList.add(bean)
                        }
                        // Starts playback only when idle; during a running mount the new item
                        // waits in mountList.
                        if (!isAnimating) {
                            showMountAnim()
                        }
                        // 进场动画
                        val enterId = enterUser?.effect_map?.enterroom ?: 0
                        // With no entrance SVGA for the user's effect id the mini name banner is
                        // shown; otherwise the pair is queued and memberInAnim runs.
                        val memberInSVGA: String? = SVGAnimationUtils.getEntranceSVGAnimById(enterId)
                        if (memberInSVGA.isNullOrEmpty()) {
                            // 如果空的话显示一个小的
                            showMiniMemberIn(userName)
                        } else {
                            memberInList.add(Pair(userName, memberInSVGA!!))
                            memberInAnim()
                        }
                    } else {
                        showMiniMemberIn(userName)
                    }
                    // 如果正在pking
                    if(isPking){
                        // During PK each entering user's id is posted on RxBus2.
                        enterUser?.id?.let { userId -> RxBus2.getInstance().post(RoomPk.RoomPkEnter(userId)) }
                    }
                }
                AppRoomEvent.leave -> {
                    // 房间在线人数
                    setOnlineNum()
                    // 房主成功离开房间，刷新麦位上的信息
                    customMsgData?.first?.let {
                        // Returns early when user_id or zombie is absent. PK subscribers hear
                        // about every other leave, but seats 0 and 9 are cleared only for leaves
                        // that are not zombie and carry a seat number.
                        val userId = it.getString("user_id")?:return@let
                        val isZombie = it.getBoolean("zombie")?:return@let
                        if(isPking) RxBus2.getInstance().post(RoomPk.RoomPkLeave(userId))
                        if(!it.containsKey("no")) return@let
                        val no = it.getIntValue("no")
                        if(no == 0 && !isZombie) clearSeat0Data(userId)
                        if(no == 9 && !isZombie) clearViceSeatData(userId)
                    }

                }
                AppRoomEvent.stand -> {
                    // 站麦或者离开房间
                    customMsgData?.first?.let {
                        // Unlike leave, stand clears seat 0 or 9 without looking at the zombie
                        // flag.
                        val userId = it.getString("user_id")?:return@let
                        if(!it.containsKey("no")) return@let
                        val no = it.getIntValue("no")
                        if(no == 0) clearSeat0Data(userId)
                        if(no == 9) clearViceSeatData(userId)
                    }

                }
                AppRoomEvent.sit -> {
                    customMsgData?.first?.let {
                        // An absent no reads as 0 through getIntValue, so such an event redraws
                        // seat 0.
                        val no = it.getIntValue("no")
                        if(no != 0 && no != 9) return@let
                        // 房主上麦，刷新麦位上的信息
                        if (no == 0) {
                            showSeat0Data()
                        } else {
                            showViceSeatData()
                        }
                    }
                }
                AppRoomEvent.gift->{
                    // The whole payload is parsed as a GiftLineInfo. Targeted gifts animate on
                    // each receiver's seat with hits, or with amount when hits is 1: hits 1 and
                    // amount 10 shows 10, hits 5 shows 5. Send-to-all gifts replace info.to with
                    // one placeholder User named with the all-mic label.
                    val info = Gson().fromJson<GiftLineInfo>(customMsgData!!.first!!.toJSONString(), object : TypeToken<GiftLineInfo>() {}.type)
                    val gift = Gift.getGiftOfConfig(info.gift_id)
                    if(nullSize(info.to) > 0 && !info.all){
                        // 对指定的人送礼物显示动画
                        info.to.forEach {
                            gift?.let { g->
                                addGiftAnim(it.id, g.video?.cover?.small_url?:"", if(info.hits == 1) info.amount else info.hits)
                            }
                        }
                    }else{
                        // 麦上的人全送
                        val toUser = User()
                        toUser.name = toText(R.string.Live_MicAllMemmer)
                        info.to = arrayListOf(toUser)
                    }

                    if (gift != null){
                        // With svga_switch on, gifts without a video url fly a simple image across
                        // the seats; gifts with one show the centered SVGA only for a single hit
                        // of a gift whose coin is above 0.
                        if(CacheManager.getBoolean("svga_switch", true)){
                            // SVGA礼物动画
                            if(gift.video?.url.isNullOrEmpty()){
                                if(!isFinishing){
                                    val micList = findViewById<MicrophoneListView>(R.id.micList)
                                    val bossSvga = findViewById<SVGAImageView>(R.id.bossSvga)
                                    val root = findViewById<ConstraintLayout>(R.id.root)
                                    handlerSimpleGift(
                                        info,
                                        gift,
                                        micList,
                                        bossSvga,
                                        root
                                    )
                                }
                            }else{
                                if(info.hits == 1 && gift.coin > 0){
                                    DialogGiftCenterShow.showSVGA(this, gift.id)
                                }
                            }
                        }
                    }

                    // The gift line always reaches the display queue, even with svga_switch off or
                    // a gift id that is not in the config.
                    HandlerPool.post(listener = GiftShowAddAction(info))

                }
                AppRoomEvent.muteMic->{
                    // Only seats 0 and 9 are handled here, and their badge and micro icon come
                    // from roomData's current muted value, not from the event.
                    customMsgData!!.first.let {
                        val no = it.getIntValue("no")
                        if(no != 0 && no != 9) return@let
                        RoomInfoManager.getInstance()?.roomData?.seats?.let { seats ->
                            val micBean = seats[no]
                            val userId = micBean.user?.id ?: ""
                            val pair = if(no == 0) {
                                kotlin.Pair<ImageView, WaveView2>(
                                    findViewById(R.id.iv_no_say),
                                    findViewById(R.id.ripple)
                                )
                            }else{
                                kotlin.Pair<ImageView, WaveView2>(
                                    findViewById(R.id.vice_iv_no_say),
                                    findViewById(R.id.viceRipple)
                                )
                            }
                            setOtherMicStatus(userId, pair.first, pair.second, micBean.muted)

                        }
                    }
                }
                AppRoomEvent.pkclose->{
                    // The parsed RoomPk is posted for the PK views, then isPking and the team oval
                    // backgrounds are cleared.
                    val json = Gson().fromJson(customMsgData!!.first.getString("pk"), RoomPk::class.java)
                    json?.let {
                        RxBus2.getInstance().post(it)
                    }
                    isPking = false
                    isShowTeamPkOvalBg(isPking)
                }
                AppRoomEvent.pkvote->{
                    // Forwards player_id, d and score as a RoomPkVote; absent numbers read as 0.
                    RxBus2.getInstance().post(RoomPkVote(customMsgData!!.first.getString("player_id") ?: "", customMsgData.first.getIntValue("d"), customMsgData.first.getIntValue("score")))
                }
                AppRoomEvent.toggleMiccharm->{
                    RoomInfoManager.getInstance()?.let {
                        it.isOpenedMikeCharm = customMsgData!!.first.getBoolean("open")
                    }
                }
                AppRoomEvent.miccharmUpdated->{
                    val no = customMsgData!!.first.getIntValue("no")
                    val charm = customMsgData.first.getIntValue("charm")
                    RoomInfoManager.getInstance()?.also {
                        it.setMikeCharm(no, charm)
                    }
                }
                AppRoomEvent.fudai->{
                    // Finds the configured fudai by id, then, for each non-null receiver, finds
                    // its gift in the config and queues the seat animation with data.hits.
                    val data = customMsgData?.first?.toJavaObject(FudaiEventBean::class.java) ?: return
                    StaticConfig.get?.fudais?.also {fuDais->
                        fuDais.firstOrNull { f-> f?.id == data.fudai_id }?.also { fudai->
                            // 拆福袋
                            data.to?.forEach { to->
                                if (to == null) return@forEach
                                Config.getConfigValue()?.gifts?.also { gifts ->
                                    gifts.firstOrNull { g-> g?.id == to.gift_id }?.also { gift ->
                                        addGiftAnim(to.id ?: "", gift.video?.cover?.small_url?: "", data.hits)
                                        if (fudai.coin > 0 && CacheManager.getBoolean("svga_switch", true)) {
                                            // The SVGA id holds the fudai id above bit 16 and the
                                            // gift id below it. Example: fudai 3 and gift 25 give
                                            // 3 × 65536 + 25 = 196633.
                                            DialogGiftCenterShow.showSVGA(this, (fudai.id shl 16) + to.gift_id)
                                        }
                                        if (CacheManager.getBoolean("svga_switch", true)) {
                                            // Tip entries queue while svga_switch is on, and one
                                            // loop job drives them, started only when none runs;
                                            // with the switch off the queue is emptied instead.
                                            fudaiTipList.add(kotlin.Pair(""+ data.from?.name + " " + toText(
                                                    R.string.Live_Reward
                                                ) + " " + to.name, fudai.name))
                                            if (loopJob == null) {
                                                DialogGiftCenterShow.tvFuDaiLeft?.setShow(true)
                                                DialogGiftCenterShow.tvFuDaiRight?.setShow(true)
                                                loopJob =  mainScope.loop { fudaiTipLoop(data, fudai) }
                                            }
                                        } else {
                                            fudaiTipList.clear()
                                        }
                                        // 自己开的福袋才显示抽到的礼物
                                        val name = UserManager.getInstance().userInfo.name
                                        // Compares display names, not ids, to decide whether this
                                        // screen posts and adds the fudai message.
                                        if(name == data.from?.name){
                                            val msg: DiyBean<Any> = DiyBean<Any>()
                                            msg.action = "room.imShowLuckyBag"
                                            msg.data = FuDaiContent()
                                            (msg.data as FuDaiContent).fromName = name
                                            (msg.data as FuDaiContent).toName = to.name
                                            (msg.data as FuDaiContent).giftName = gift.name
                                            (msg.data as FuDaiContent).giftImg = gift.video
                                            (msg.data as FuDaiContent).luckyBagName = fudai.name
                                            RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(msg)
                                            RoomInfoManager.getInstance()?.roomMessageManager?.addFudaiMsg((msg.data as FuDaiContent), UserManager.getInstance().userInfo)
                                        }
                                    }
                                }
                            }


                        }
                    }

                }
                AppRoomEvent.showRank -> {
                    // Shows or hides the rank layout and keeps the ViewFlipper in step; the
                    // isFlipping checks avoid restarting a flip that is already running.
                    val isOpen = customMsgData!!.first.getBooleanValue("is_show")
                    customMsgData.first.getIntValue("ranking")
                    findViewById<LinearLayout>(R.id.llRankLayout).setShow(isOpen)

                    if (isOpen) {
                        if (!findViewById<ViewFlipper>(R.id.viewFlipper).isFlipping) {
                            findViewById<ViewFlipper>(R.id.viewFlipper).startFlipping()
                        }
                    } else {
                        if (findViewById<ViewFlipper>(R.id.viewFlipper).isFlipping) {
                            findViewById<ViewFlipper>(R.id.viewFlipper).stopFlipping()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Removes the head of mountList and plays it. An m4 url goes to the alpha video view, whose
     * endAction continues the chain; otherwise the SVGA view plays the video url and its
     * onFinished does the same. isAnimating stays true until the queue is empty.
     */
    private fun showMountAnim(){
        if(mountList.isEmpty()) return
        val oldGoodsConfig = mountList[0]
        if(oldGoodsConfig==null) return
        mountList.removeAt(0)
        isAnimating = true
        val video = oldGoodsConfig.video
        val m4Url = video?.m4_url

        if (!m4Url.isNullOrEmpty()) {
            findViewById<SVGAImageView>(R.id.mountSvgaIv).visibility = View.GONE
            findViewById<VideoGiftView>(R.id.videoGiftView).loadVideoByUrl(this,this,m4Url,playerAction)
        } else {
            findViewById<VideoGiftView>(R.id.videoGiftView).visibility = View.GONE
            findViewById<SVGAImageView>(R.id.mountSvgaIv).visibility = View.VISIBLE
            findViewById<SVGAImageView>(R.id.mountSvgaIv).showSvgaFromUrl( oldGoodsConfig.video?.url?:"",1)
            findViewById<SVGAImageView>(R.id.mountSvgaIv).setCallback(object : SVGACallback {

                override fun onFinished() {
                    if(mountList.isNotEmpty()){
                        showMountAnim()
                    }else{
                        isAnimating = false
                        findViewById<SVGAImageView>(R.id.mountSvgaIv).setShow(false)
                    }
                }

                override fun onPause() {
                }

                override fun onStep(frame: Int, percentage: Double) {
                }

                override fun onRepeat() {
                }
            })

        }
    }

    /**
     * A dp120 square whose bottom touches the root's top and whose right touches the root's left,
     * so before translation it sits just outside the root's top-left corner; handlerSimpleGift
     * moves it only with translations from there.
     */
    fun setSimpleGiftIVLP(iv:ImageView){
        val lp = ConstraintLayout.LayoutParams(dp120, dp120)
        lp.bottomToTop = com.cuechat.voice.group.R.id.root
        lp.rightToLeft = com.cuechat.voice.group.R.id.root
        iv.layoutParams = lp
    }

    /**
     * Fills intArray with the screen center of the user's seat. Seat 0 uses bossSvga only when the
     * user is also the room owner, seat 9 uses vice_bossSvga, and other seats use list item index
     * − 1 (index 4 gives item 3). A user with no index falls back to seat 1 (item 0). If the item
     * has no view, the array comes back unchanged.
     */
    fun getMicrCenterXY(userId: String, micList: MicrophoneListView, bossSvga: SVGAImageView, intArray: IntArray): IntArray {
        val userMicIndex = RoomInfoManager.getInstance()?.getMicIndex(userId)
        val bossId = RoomInfoManager.getInstance()?.chatRoomInfo?.user?.id
        if(userId == bossId && userMicIndex!=null&&userMicIndex == 0){

            //判断下麦位置如果为最左边的boss位
            bossSvga.getLocationOnScreen(intArray)
            intArray[0] += bossSvga.width / 2 //取中心位置
            intArray[1] += bossSvga.height / 2 //取中心位置
            return intArray
        }
        //防止找不到目的地，先默认为第0个位置
        var micIndex = userMicIndex?:1
        //判断下麦位置如果对应副房主麦
        if(userMicIndex!=null&&userMicIndex == 9){
            findViewById<SVGAImageView>(R.id.vice_bossSvga).getLocationOnScreen(intArray)
            intArray[0] += findViewById<SVGAImageView>(R.id.vice_bossSvga).width / 2//取中心位置
            intArray[1] += findViewById<SVGAImageView>(R.id.vice_bossSvga).height / 2//取中心位置
            return intArray
        }
        //找到mic对应的view
        val findViewByPosition = micList.layoutManager?.findViewByPosition(micIndex-1)
        //如果为空，不做任何动画
        if(findViewByPosition==null) return intArray
        //已经找到目的地view，可以计算坐标
        //获取对应麦位坐标
        findViewByPosition.getLocationOnScreen(intArray)
        intArray[0] += findViewByPosition.width / 2
        intArray[1] += findViewByPosition.height / 2
        return intArray
    }

    //展示简单礼物动画
    private fun handlerSimpleGift(info: GiftLineInfo, gift: Gift, micList: MicrophoneListView, bossSvga: SVGAImageView, root: ConstraintLayout){
        // Adds a temporary image to root and grows it over 300 ms. It then flies to each
        // receiver's seat center in 500 ms steps and is removed at the end. Adding endX to a seat
        // center puts the image's center on that point, because of the offset origin set by
        // setSimpleGiftIVLP.
        val endX = dp120 / 2
        val screenWidth = ScreenUtil.getScreenWidth(this)
        val screenHeight = ScreenUtil.getScreenHeight(this)
        val iv = AppCompatImageView(this)
        setSimpleGiftIVLP(iv)//设置位置属性，暂居中显示
        //动画出现时的初始位置
        iv.translationX = (screenWidth / 2 + endX).toFloat()
        // The translationX above puts the image's center at half the screen width. Example with
        // 1080 × 2340 px and dp120 = 360 px: left edge −360 + 540 + 180 = 360, center 540; top
        // edge −360 + 1755 = 1395.
        iv.translationY = (screenHeight * 0.75f).toFloat()
        iv.scaleX = 0.1f
        iv.scaleY = 0.1f
        iv.alpha = 0.1f
        // Receivers come from info.tos for send-to-all and from info.to otherwise, and empty or
        // null ids are filtered out.
        val toIdList = (if(info.all){
            info.tos?.map { it?.id }
        }else{
            info.to?.map { it?.id }
        })?.filter { !it.isNullOrEmpty() } as List<String>
        // Runs in a main-thread coroutine, so delay() suspends without blocking the UI; each delay
        // equals the duration of the animation just started, so the moves run one after another.
        main(this) {
            // 礼物从初始位置依次飞向每个接收者的麦位
            root.addView(iv)
            iv.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300L).start()
            delay(300L)
            for (toId in toIdList) {
                // A new two-element array per receiver, filled by getMicrCenterXY.
                val center = getMicrCenterXY(toId, micList, bossSvga, IntArray(2))
                iv.animate()
                    .translationX((center[0] + endX).toFloat())
                    .translationY((center[1] + endX).toFloat())
                    .setDuration(500L)
                    .start()
                delay(500L)
            }
            root.removeView(iv)
        }
    }

    /**
     * Records the team-PK state and toggles the oval team backgrounds of the list and seat 0; on
     * show, seat 0 takes the team of item 0 in MicrListManager's full data, and on hide, team 0.
     */
    fun isShowTeamPkOvalBg(isShow: Boolean) {

        isTeamPking = isShow
        MicrListManager.showTeamOvalBg()
        findViewById<MicrophoneListView>(R.id.micList).isShowTeamPkOvalBg(isShow)
        if(isShow) {
            findViewById<HeaderView>(R.id.avatar).setTeam(MicrListManager.getAllMicrListData()?.get(0)?.user?.team ?: 0)
        } else {
            findViewById<HeaderView>(R.id.avatar).setTeam(0)
        }
    }



    /**
     * 显示mini模式左上角的
     */
    private fun showMiniMemberIn(nickName:String) {

        // Removing the tagged task first restarts the 500 ms window for each new entrant, so
        // during a burst of entries the banner stays up and shows only the latest name.
        HandlerPool.remove(showMiniNickTag)
        findViewById<TextView>(R.id.miniMemberInNick).text = nickName
        findViewById<TextView>(R.id.miniMemberInNick).visibility = View.VISIBLE
        findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.VISIBLE
        HandlerPool.postDelayed(500L, showMiniNickTag) {
            if(isOnFinish) return@postDelayed
            findViewById<TextView>(R.id.miniMemberInNick).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.INVISIBLE
        }
    }

    /**
     * Switching to single mode empties seats and wait list, ends the Chromons fragment and clears
     * seat animations; switching to multi only shows a toast. Both then recompute the
     * style-dependent visibility and the layout.
     */
    override fun onSwitchRoomMode() {
        if(isSingleMode()){
            MicrListManager.clearMicrListAndWaitList()
            val chromonFragment = getFragment(ChromonsFragment::class.java)
            (chromonFragment as? ChromonsFragment)?.finishFragment()
            micrAnimManager?.clear()
        }else{
            showCustomToast(R.string.Live_MultiSuccessHost.toText())
        }
        userStyleChange(userStyle)
        refreshModeUi()
    }

    /**
     * On success in single mode the lists are cleared through clearMicrListAndWaitList(true); a
     * failure shows the cause only when one is given.
     */
    override fun switchRoomResult(isSuccess: Boolean, cause: String?) {
        dismissLoading()
        if(isSuccess) {
            if(!isSingleMode()) {
                showCustomToast(R.string.Live_MultiSuccess.toText())
            }else{
                MicrListManager.clearMicrListAndWaitList(true)
            }
            refreshModeUi()
        } else {
            cause?.let {
                showCustomToast(it)
            }
        }
    }

    /**
     * Shows a toast only when the change concerns the current user and the room is in multi mode.
     */
    override fun onHostListChange(isAdd: Boolean, userId: String) {
        if(UserManager.getInstance().isMe(userId) && !isSingleMode()) {
            when(isAdd) {
                true -> showCustomToast(R.string.Live_MemberBeHost.toText())
                false -> showCustomToast(R.string.Live_BeCancelHost.toText())
            }
        }
    }

    /**
     * Same rule as onHostListChange, for the mute list.
     */
    override fun onMuteListChange(isAdd: Boolean, userId: String) {
        if(UserManager.getInstance().isMe(userId) && !isSingleMode()) {
            when(isAdd) {
                true -> showCustomToast(R.string.Live_MemberBeMute.toText())
                false -> showCustomToast(R.string.Live_BeCancelMute.toText())
            }
        }
    }

    /**
     * 初始化pk
     */
    @JvmOverloads
    fun initRoomPk(roomPk: RoomPk, isShowMsg:Boolean = true) {
        // Marks isPking, picks the label for types 1 to 3 and adds a BasePkFragment to flPlugins;
        // type 2 also turns on the team oval backgrounds, and any other type returns before a
        // fragment is added. With isShowMsg the start notice goes to the message list and a
        // mute-list change with an empty id is sent; @JvmOverloads lets Java callers omit
        // isShowMsg.
        if (isFinishing) return
        isPking = true
        pkType = roomPk.type
        val pkTypeStr = when(roomPk.type){
            1->{
                R.string.Live_PersonalPK.toText()
            }
            2->{
                R.string.Live_TeamPK.toText()
            }
            3->{
                R.string.Live_PopularityVote.toText()
            }
            else->{""}
        }
        val startPkOrVoteTipStr = getString(R.string.Live_StartPkOrVoteTip, pkTypeStr)
        val f = when(roomPk.type){
            1->{
                BasePkFragment.create(roomPk)
            }
            2->{
                isShowTeamPkOvalBg(true)
                BasePkFragment.create(roomPk)
                }
            3->{ BasePkFragment.create(roomPk)}
            else ->return
        }

        // 公屏展示
        if(isShowMsg){
            val message = ChatMessage(null, false)
            message.setMessage(MessageType.NOTICE,
                NoticeContent(startPkOrVoteTipStr))
            RoomInfoManager.getInstance()?.roomMessageManager?.addMsg(message)
            RoomInfoManager.getInstance()?.notifyMuteListChange(true,"")
        }

        findViewById<FrameLayout>(R.id.flPlugins).setShow(true)
        // Uses add rather than replace, so each call puts one more fragment into flPlugins.
        supportFragmentManager.beginTransaction()
            .add(com.cuechat.voice.group.R.id.flPlugins, f)
            .commitAllowingStateLoss()
    }

    /**
     * Charm on or off callback registered in firstEnter and reEnter: toggles the list and seat 0
     * badges, resets both seat labels to 0 when turned off, and toggles the vice badge only while
     * the vice seat is visible.
     */
    override fun invoke(p1: Boolean) {
        findViewById<MicrophoneListView>(R.id.micList)?.setOpenCharm(p1)
        findViewById<FrameLayout>(R.id.flCharm)?.setShow(p1)
        if (!p1){
            findViewById<TextView>(R.id.tvCharmMain).text = "0"
            findViewById<TextView>(R.id.vice_tvCharmMain).text = "0"
        }
        if (findViewById<ConstraintLayout>(R.id.viceSeat).visibility == View.VISIBLE){
            findViewById<FrameLayout>(R.id.vice_flCharm)?.setShow(p1)
        }
    }
    /**
     * 水晶变更回调
     */
    override fun invoke(p1: Int, p2: Int) {
        // p1 is the seat number and p2 its new value: seats 0 and 9 update their labels through
        // the adapter's transformation, and any other seat goes to the mic list's setCharm.
        when(p1){
            0 ->{
                findViewById<MicrophoneListView>(R.id.micList)?.micAdapter?.let {
                    findViewById<TextView>(R.id.tvCharmMain)?.text = it.transformation(p2)
                }
            }
            9->{
                findViewById<MicrophoneListView>(R.id.micList)?.micAdapter?.let {
                    findViewById<TextView>(R.id.vice_tvCharmMain)?.text = it.transformation(p2)
                }
            }
            else ->{
                findViewById<MicrophoneListView>(R.id.micList)?.setCharm(p1,p2)
            }
        }
    }
    /**
     * Builds the subclass's views; monCreate calls it after the enter branch has run.
     */
    abstract fun initView()

    /**
     * Called after every wait-list change that MicrListManager reports.
     */
    abstract fun onWaittingMicrListChange()

    /**
     * Called right after an entrance pair is appended to memberInList.
     */
    abstract fun memberInAnim()

    /**
     * Called on the enter-success path, before refreshModeUi.
     */
    abstract fun initInput()

    open fun memberIn(name:String,userId:String){



    }

    fun leaveRoom(result: (Boolean) -> Unit) {

    }
    /**
     * Background-music callbacks required by BackgroundMusicListener; this class ignores all of
     * them.
     */
    override fun onPlayStateUI(p0: Boolean) {
    }

    override fun onPlayAudioProgress(max: Long, current: Long) {
    }

    override fun onPlayIndexUpdate(index: Int) {
    }

    override fun onPlayAudioSuccess() {
    }

    override fun onPlayAudioError() {
    }

    override fun onPlayAudioFinish() {
        //do nothing
    }

    override fun onMusicListEmptyed() {
    }
}

/** The room id read as a property (roomId), as most callers do; the same value as getRoomId(). */
val BaseAudioRoomActivity.roomId: String get() = getRoomId()
