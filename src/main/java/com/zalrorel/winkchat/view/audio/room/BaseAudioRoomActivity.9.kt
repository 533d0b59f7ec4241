package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.ChatroomPwdDialog
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.plate.PlateGameFragment
import com.zalrorel.winkchat.chatRoom.plate.PlateRunningFragment
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.toText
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
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicListener
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.audio.room.widget.RoomPlateGameImageView

/**
 * The two function types let this activity be passed where such a lambda is expected.
 */
abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager,
        BackgroundMusicListener, GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
        MicrListManager.OnMicrCallBack,
        EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback,
        RoomEventCallback, SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener,
        RoomFollowMsgCallback, (Boolean) -> Unit, (Int, Int) -> Unit {

    /**
     * 加载弹框
     */
    private var loadingDialog: Dialog? = null

    /**
     * 通知提示弹框
     */
    private var notificationRequestDialog: Dialog? = null

    /**
     * true表示已经离开房间了
     */
    private var isLeaveRoomed = false

    /**
     * 恢复游戏
     */
    private fun recoveryTurn() {
        // Three cases: no game or state 4 drops the game, little time left drops it only if it is
        // hidden, otherwise the game is shown.
        val roomData = RoomInfoManager.getInstance().roomData
        // state 4 表示转盘已结束
        if (roomData.tb == null || roomData.tb.state == 4) {
            RoomInfoManager.getInstance().roomData.tb = null
            val visibleFragment = supportFragmentManager.findFragmentByTag("audioRoomGameLayout")
            if (visibleFragment != null) {
                // Removed at once so the container is empty before it is hidden; allowing state
                // loss lets this run after the state is saved.
                supportFragmentManager.beginTransaction().remove(visibleFragment).commitNowAllowingStateLoss()
                findViewById<FrameLayout>(R.id.gameContent).visibility = View.GONE
            }
        } else if (roomData.tb.timeRemain < 500) {
            // A game already on screen is left to play out its last moment; only a hidden one with
            // under 500 left is dropped.
            if (findViewById<FrameLayout>(R.id.gameContent).visibility != View.VISIBLE) {
                RoomInfoManager.getInstance().roomData.tb = null
                val visibleFragment = supportFragmentManager.findFragmentByTag("audioRoomGameLayout")
                if (visibleFragment != null) {
                    supportFragmentManager.beginTransaction().remove(visibleFragment).commitNowAllowingStateLoss()
                    findViewById<FrameLayout>(R.id.gameContent).visibility = View.GONE
                }
            }
        } else {
            // Replacing here would cut off a spin that is still playing.
            if (PlateRunningFragment.isRunning()) {
                return
            }
            findViewById<FrameLayout>(R.id.gameContent).visibility = View.VISIBLE
            findViewById<RoomPlateGameImageView>(R.id.plateGame).visibility = View.VISIBLE
            // Uses the same tag the other lookups search for, so this fragment can be found and
            // removed later.
            supportFragmentManager.beginTransaction().replace(com.cuechat.voice.group.R.id.gameContent, PlateGameFragment(), "audioRoomGameLayout").commitAllowingStateLoss()
        }
    }

    /**
     * activity回到前台
     */
    override fun monResume() {
        super.monResume()
        // Runs only while a notification dialog is tracked. Once it is no longer showing, the
        // field is cleared so the manager is told only once.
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
        // Throws if chatRoomInfo is null. The first block runs with the entered password, the
        // second on cancel.
        ChatroomPwdDialog((getActivity(this) as BaseActivity), this.chatRoomInfo!!.roomid, {
            // One loading dialog is made and reused on later attempts.
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.showLoadingDialog(this, toText(R.string.Live_EnteringLivingRoom))
                loadingDialog?.setCancelable(false)
                loadingDialog?.show()
            } else {
                loadingDialog?.show()
            }
            // The password is stored before entering starts.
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
        // 1 and 2 look the same here; any other value changes nothing. The mic button follows only
        // the current user's state.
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
        val visibleFragment = supportFragmentManager.findFragmentByTag("audioRoomGameLayout")
        if (visibleFragment != null) {
            supportFragmentManager.beginTransaction().remove(visibleFragment).commitNowAllowingStateLoss()
        }
        if (loadingDialog != null) {
            DialogUtilKt.tryDismiss(loadingDialog!!)
        }
        // Set even on failure.
        isLeaveRoomed = true
        // On -1 the error is shown and the activity stays open, without activityDestroy.
        if (code == -1) {
            data?.second?.message?.let { showCustomToast(it) }
            return
        }
        RoomInfoManager.getInstance()?.activityDestroy(this)
        // When this is true, the activity closes with no end screen.
        if (RoomUtils.getFromUtils()) {
            finish()
            return
        }
        // A balance selects the owner end screen; otherwise only code 1 shows the audience end
        // screen.
        if (data?.first != null) {
            AudioRoomEndHouseOwnerActivity.start(this, data.first!!)
            finish()
        } else {
            if (code == 1) {
                // A room id that is not a number is passed as 0.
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
}
