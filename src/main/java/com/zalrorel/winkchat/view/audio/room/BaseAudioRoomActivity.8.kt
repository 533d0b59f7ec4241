package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.allGG.MarqueeTextView
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicroListAdapter
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.ludo.LudoGameFragment
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.MsgSendCallback
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.callback.RoomFollowMsgCallback
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicListener
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftDownloader

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager, BackgroundMusicListener,
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack,
    EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback,
    RoomEventCallback, SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener,
    RoomFollowMsgCallback {


    private var loadingDialog: Dialog? = null
    private var micrAnimManager: MicrAnimManager? = null
    private var notificationRequestDialog: Dialog? = null
    override fun onEnterRoomResult(code: Int, cause: String?) {
        // 关闭进入房间等待提示窗
        try {
            // Dismissal errors are swallowed so a failed dismiss cannot stop the enter result from
            // being handled.
            loadingDialog?.run { tryDismiss(this) }
        } catch (_: Throwable) {
        }
        // A negative code means entry failed. -3 takes its own path below, with no toast and no
        // delayed finish. Any other failure with a null cause only records the analytics event and
        // leaves the activity open.
        if (code < 0) {
            if (cause != null && code != -3) {
                cause.e(TAG)
                // An encrypted room asks for a password instead of closing. The early return also
                // skips the first-failure analytics event.
                if ("房间已加密" == cause) {
                    showPwdDialog()
                    return
                }
                showCustomToast(cause)
                if (RoomInfoManager.getInstance() != null) {
                    RoomInfoManager.getInstance().destroy()
                }
                // Finishing is delayed 3000 ms so the toast stays visible before the screen
                // closes.
                HandlerPool.postDelayed(3000) {
                    finish()
                }
            }
            // The flag is cleared after logging, so the first-failure event fires once per
            // install.
            if (SPUtil.readBoolean("register", "first2", false)) {
                justFirebaseEvent(this@BaseAudioRoomActivity, "First_enter_room_Fail")
                SPUtil.write("register", "first2", false)
            }
            // The room id and owner id are read before destroy() is called, while chatRoomInfo is
            // still available.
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
            // On a successful entry the speaker is turned on before any room UI is built.
            RtcCapabilitiesManager.setSpeaker(true)
            RoomInfoManager.getInstance().roomMessageManager.registerRoomEventCallback(this)
            RoomInfoManager.getInstance().roomEnterAndExitManager.registerLeaveRoomListener(this)
            initInput()
            refreshModeUi()
            micrAnimManager = MicrAnimManager(this)

            onBgChange()
            initClickEvent()
            showSeat0Data()
            // 开启/关闭副麦
            if (supportFragmentManager.findFragmentByTag("ViceSeatOpenFragment") == null) {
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
            // After 2000 ms the name is padded with full-width spaces to at least 14 characters. A
            // 5-character name gets 9 spaces. The isOnFinish check stops this from touching views
            // after the activity finishes.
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
                MicrListManager.setLinkState(LinkState.LINKED)
            }
            val list =
                findViewById<MicrophoneListView>(R.id.micList)?.micAdapter as? MicroListAdapter
            if (list != null) {
                findViewById<TextView>(R.id.tvCharmMain)?.run {
                    // A missing manager, map or seat-0 entry shows a charm of 0.
                    val charmMain = RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0
                    text = list.transformation(charmMain)
                }
            }
            // The speaker icon is selected when all remote audio is muted.
            findViewById<ImageView>(R.id.speaker).isSelected = RtcCapabilitiesManager.getMuteAllRemoteAudio()
            //通知栏权限检查
            if (NotificationManagerCompat.from(this).areNotificationsEnabled() == false) {
                // Any earlier prompt is dismissed before it is replaced, so only one is ever on
                // screen.
                notificationRequestDialog?.apply { tryDismiss(this) }
                notificationRequestDialog = RoomConfirmDialog(
                    this,
                    title = getString(R.string.Common_Tips),
                    body = getString(R.string.room_request_notification_permission_alert),
                    cancelText = getString(R.string.Open_Notify_Later),
                    fixText = getString(R.string.Nofity_GoToPush)
                ).apply {
                    setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                    setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                    setCallback {
                        if (it) {
                            // Opens this app's own details page in system settings, where
                            // notifications can be turned on.
                            this@BaseAudioRoomActivity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                addCategory(Intent.CATEGORY_DEFAULT)
                                data = android.net.Uri.parse("package:${this@BaseAudioRoomActivity.packageName}")
                            })
                        }
                    }
                    setButtonHeight(40)
                    setCancelable(false)
                    try {
                        // The prompt is shown only while the activity is not finishing. Errors
                        // from show() are printed and ignored.
                        if (!this@BaseAudioRoomActivity.isFinishing) show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            //游戏检查
            main {
                if (RoomInfoManager.getInstance()?.chatRoomInfo?.isludo == 1) {

                    // Ludo data is fetched before recoveryGame() runs, so that recoveryGame() can
                    // see LudoGameFragment.gameData.
                    val response = getIPost().getLudoInfo(roomId)
                        .awaitOrThrow(this@BaseAudioRoomActivity)
                    LudoGameFragment.gameData = response.info
                }
                recoveryGame()
            }
        }
    }

    override fun monDestroy() {
        // The prompt is dismissed here so it does not outlive the activity.
        notificationRequestDialog?.apply {
            tryDismiss(this)
        }
        VideoGiftDownloader.saveToLocal()
        super.monDestroy()
    }

    /**
     * Ludo data takes priority over tb, so only one game is restored. A minimized game keeps its
     * container hidden.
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
            // When a Ludo match was requested and no game fragment exists yet, a new Ludo fragment
            // is opened and the mini state is cleared.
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
     * The game fragment is replaced only when none exists, or when its knowState differs from the
     * fetched state. An up-to-date fragment is kept as it is.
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
}
