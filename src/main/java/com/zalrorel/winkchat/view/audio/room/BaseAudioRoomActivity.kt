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

/**
 * Music handling is delegated to the BackgroundMusicManagerImpl object, so every room window
 * shares one music state.
 */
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
     * These fields outlive any single activity and are shared by all instances of this class.
     */
    companion object {
        private var msgID = 0
        private var roomPwd = "" //房间的密码
        const val gameLayoutTagName = "audioRoomGameLayout"

        private var currRoomId = "" //当前进入房间的id

        const val READ_WRITE_PHOTO = 100
        const val READ_WRITE_TAKE_PHOTO = 101
        const val REQUEST_SELECT_PHOTO = 102
        const val REQUEST_TAKE_PHOTO = 103
        const val REQUEST_EDIT_ROOM = 110
        const val REQUEST_ROOM_BG = 111

        private var isShow = false
        private val isShowWaitingList = false
    }

    var mountList = mutableListOf<MallGoodsConfigBean>()

    var memberInList = mutableListOf<Pair<String, String>>()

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
    var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null

    var micrAnimManager: MicrAnimManager? = null

    var isShowWaitingList = false
        private set

    var isPking = false
    private var isTeamPking = false
    var pkType = 0

    var playIntroduceDialog: Dialog? = null
    var loadingDialog: Dialog? = null
    var pkDialog: PkDialog? = null
    var inviteUpDialog: InviteUpMicrDialog? = null
    private var notificationRequestDialog: Dialog? = null

    private var curGift = 0
    private var curIsFudai = false
    private var curIsPackage = false
    private var hitNum = 0
    private var isAnimating = false
    private var sendAllMic = false
    private var svgaParser: SVGAParser? = null
    private var loopJob: Job? = null

    private val fudaiTipList = LinkedList<kotlin.Pair<String, String>>()
    private val dp120 = R.dimen.dp120.toDimenInt()
    private var curUserIds = ""
    private var curHitId = ""
    private var curDonateNames = ArrayList<MicrUserInfo>()
    /**
     * Serialises gift display work so the current-gift fields below are not changed by two
     * coroutines at once.
     */
    private val giftLock = Mutex()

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
            // Each finished video plays the next queued mount. Only when the queue is empty is the
            // animating flag cleared and the view hidden.
            if (mountList.isNotEmpty()) {
                showMountAnim()
            } else {
                setAnimating(false)
                findViewById<VideoGiftView>(R.id.videoGiftView).setShow(false)
            }
        }
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<HeaderView>(R.id.avatar).relationTagView(findViewById<View>(R.id.seatRoundShape), 0)
        findViewById<HeaderView>(R.id.viceAvatar).relationTagView(findViewById<View>(R.id.vice_seatRoundShape), 0)
        NetInterfaceUtils.setFlag(false)
        isShow = true

        // A missing password extra resets the shared password to empty instead of keeping the last
        // room's value.
        roomPwd = intent.getStringExtra("pwd") ?: ""

        // RoomInfoManager holds the room state shared by all room windows. Null means no room is
        // active, so this is a first entry.
        if (RoomInfoManager.getInstance() == null) {
            firstEnter()
        } else {//已有房间信息在所有房间共享
            //如果不在进入成功的状态(进入中,进入失败,未知....),则退出结束掉该窗口
            if (!RoomInfoManager.getInstance().isEnterRoomSuccess) {
                finish()
                return
            }
            // currRoomId lives in the companion, so it is shared by every instance. A second
            // window for the room already being entered or shown finishes at once.
            if (RoomInfoManager.getInstance()
                    .chatRoomInfo.roomid.toString() == currRoomId
            ) {
                finish()
                return
            }
            val roomInfo = intent.getParcelableExtra<ChatRoomBean>("roomInfo")
            // A different room in the intent means a switch, which goes through exitAfterEnter.
            // The same room or no extra re-attaches to the current room.
            if (roomInfo != null && roomInfo.roomid != getChatRoomInfo().roomid) {//防止重复进入
                currRoomId = roomInfo.roomid.toString()
                exitAfterEnter(roomInfo)
            } else {
                waitingMicroPopupWindow = WaitingMicroPopupWindow(this, getRoomId())
                currRoomId = RoomInfoManager.getInstance().chatRoomInfo.roomid.toString()
                reEnter()
            }
        }

        FileUtil.initRootPath(this)

        initView()

        add(
            RxBus2.getInstance()
                .toObservable(InviteUpBusBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<InviteUpBusBean> {
                    override fun accept(bean: InviteUpBusBean) {
                        // The bus carries invitations for every room, so only those for this room
                        // are handled.
                        if (bean.roomid.toString() == getRoomId()) {
                            // Only one invitation dialog exists at a time. An event arriving while
                            // one is showing is dropped.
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
        // An invitation that arrived before this subscription existed is still shown if it is
        // under 9 seconds old and for this room. The countdown is 10 minus the whole seconds
        // elapsed: 3500 ms ago gives 10 - 3 = 7. Since the age is below 9000 ms, the timeout stays
        // between 2 and 10.
        if (MicrListManager.getInviteUpBusBean() != null && (System.currentTimeMillis() - MicrListManager.getInviteUpBusBean()?.receiveTime!!) < 9000) {
            if (MicrListManager.getInviteUpBusBean()?.roomid?.toString() == getRoomId()) {
                if (inviteUpDialog == null || !inviteUpDialog!!.isShowing) {
                    inviteUpDialog = InviteUpMicrDialog(
                        this@BaseAudioRoomActivity,
                        getRoomId(),
                        MicrListManager.getInviteUpBusBean()?.hash ?: "",
                        10 - ((System.currentTimeMillis() - MicrListManager.getInviteUpBusBean()?.receiveTime!!) / 1000).toInt(),
                        MicrListManager.getInviteUpBusBean()?.no ?: 1
                    )
                    inviteUpDialog?.show()
                }

            }
        }
    }


    fun firstEnter() {
        e("开始进入房间", TAG)
        MicrListManager.setMuteStatus(MuteStatus.NORMAL)

        MicrListManager.setMicrCallBack(this)

        // A missing extra, or one that is not a ChatRoomBean, cannot start a room, so the user is
        // sent to the home screen.
        val roomInfo = intent.getParcelableExtra<Parcelable>("roomInfo") as? ChatRoomBean
        roomInfo ?: run {
            finish()
            startActivity(Intent(this, MainHomeActivity::class.java))
            return
        }
        RoomInfoManager.init(roomInfo)
        waitingMicroPopupWindow = WaitingMicroPopupWindow(this, getRoomId())
        // The enter listener is set before enterRoom so the entry result reaches this activity.
        RoomInfoManager.getInstance().roomEnterAndExitManager.setEnterRoomListener(this)
        RoomInfoManager.getInstance().setSwitchRoomModeListener(this)
        // The loading dialog cannot be cancelled, so it stays up until the entry result handles
        // it.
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
        RoomInfoManager.getInstance().setMikeCharmAndOpenedChangeListener(
            this,
            this
        )
        RoomInfoManager.getInstance().setOpenedMikeCharm(
            RoomInfoManager.getInstance().isOpenedMikeCharm
        )
    }
}
