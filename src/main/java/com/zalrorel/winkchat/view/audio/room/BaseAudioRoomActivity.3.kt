package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpMicrDialog
import com.zalrorel.winkchat.emoji.EmojiViewController
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.tryDismiss
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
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
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.widget.RoomPlateGameImageView
import com.opensource.svgaplayer.SVGAImageView

// Base activity for an audio room: microphone mute handling, the apply-for-mic popup, teardown
// when the screen closes, touch and back-press handling, and role-based visibility of the room controls.
abstract class BaseAudioRoomActivity :
    BaseActivity(),
    BackgroundMusicManager,
    BackgroundMusicListener,
    GiftShowManager.GiftCallback,
    RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack,
    EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback, RoomEventCallback,
    SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener , RoomFollowMsgCallback,
    Function1<Any?, Any?>, Function2<Any?, Any?, Any?> {


    private var isShowWaitingList = false // 是否展示排麦列表
    private var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null // 排麦列表Popup
    private var micrAnimManager: MicrAnimManager? = null // 上麦动画
    private var inviteUpDialog: InviteUpMicrDialog? = null // 邀請觀眾上麦弹框
    private var emojiDialog: EmojiViewController? = null
    private var dynamicExpressionDialog: Dialog? = null

    /**
     * 自己开关麦：0号麦位为房主，9号麦位为副房主，其余按排麦位置处理
     */
    fun selfMuteUnmuteMicr() {
        val muteStatus = MicrListManager.muteStatus
        // A user muted by someone else cannot change their own mic state here; they only get a
        // toast.
        if (muteStatus == MuteStatus.BEMUTED) {
            // 您已被禁麦
            showCustomToast(getString(R.string.Live_YouBeMute))
        } else if (
            UserManager.getInstance().isMe(
                RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            )
        ) {
            RtcCapabilitiesManager.microphoneMute = !RtcCapabilitiesManager.phoneMute
            // The selected state of the micro icon carries the self-mute state: selected means
            // self-muted, so the toggle decides which request is sent.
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
            // Same toggle as the owner branch, but for seat 9 and the vice badge.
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
            // Ordinary speakers hold no fixed seat. Mic-list position 0 maps to seat 1 because
            // seat 0 is the owner's, and a user not in the list (index < 0) gets no change.
            val index = MicrListManager.getIndexInMicrList(UserManager.getInstance()?.userId ?: "")
            if (index < 0)
                return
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
        val index = MicrListManager.getIndexInMicrList(uid)
        if (index < 0) {
            val ownerId = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            // The owner is never in the mic list, so only the owner passes this check. If the
            // lookup returns -1, index + 1 addresses seat 0.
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
        // List positions are offset by one for the owner's seat: position 2 becomes seat 3.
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
        // With the waiting list hidden there is no queue, so a tap requests seat index + 1
        // directly.
        if (!isShowWaitingList) {
            NetInterfaceUtils.upMicr(roomId, index + 1, this)
        } else {
            waitingMicroPopupWindow?.run {
                // The popup is anchored to the activity's content view rather than to the tapped
                // seat.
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
     * Detach every listener and callback this activity registered on the shared managers, so they
     * no longer call into a finished screen. currRoomId is cleared before super.onFinish().
     */
    override fun onFinish() {
        isShow = false
        inviteUpDialog?.tryDismiss()
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.enterRoomListener = null
        RoomInfoManager.getInstance()?.switchRoomModeListener = null
        RoomInfoManager.getInstance()?.userStyleChangeListener = null
        RoomInfoManager.getInstance()?.setMikeCharmAndOpenedChangeListener(null, null)
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterRoomEventCallback(this)
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.unregisterLeaveRoomListener(this)
        RxBus2.getInstance()?.post(CloseRoomPrizeEvent())
        GiftShowManager.destroy()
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
        // The count and the unit text are joined with no separator: 12 online gives "12" followed
        // by the Live_Person text.
        findViewById<TextView>(R.id.onlineNumber).text = "${chatRoomInfo.onlines}${R.string.Live_Person.toText()}"
    }

    companion object {
        /**
         * Companion state is shared by every instance of this activity, not by one screen.
         */
        private var isShow = false
        private var currRoomId: String? = null
    }

    /**
     * Each back press closes only the top layer, in this order: dynamic expressions, emoji panel,
     * input bar. Only when none is open does the default back handling run.
     */
    override fun monBackPressed() {
        if (this.dynamicExpressionDialog?.isShowing == true) {
            this.dynamicExpressionDialog?.tryDismiss()
        } else if (null != emojiDialog) {
            emojiDialog?.dismiss()
            // Set to null because the null check above, not isShowing, decides whether the panel
            // counts as open.
            emojiDialog = null
        } else if (findViewById<Group>(R.id.input_layout).isShow) findViewById<Group>(R.id.input_layout).isShow = false
        else super.monBackPressed()
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                // A down event that should hide the keyboard also closes the dynamic-expression
                // dialog. The event is still dispatched normally.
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

    override fun monPause() {
        super.monPause()
        // The emoji panel is dropped on pause so that back handling after resume does not treat it
        // as open.
        if (null != this.emojiDialog) {
            this.emojiDialog?.dismiss()
            this.emojiDialog = null
        }
    }

    fun userStyleChange(userStyle: RoomUserStyle) {
        when (userStyle) {
            RoomUserStyle.HOST -> {
                // In single mode there is no queue, so even the host never sees the request list.
                if (isSingleMode) {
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
            // Super admins also lose emoji, gift and text input.
            RoomUserStyle.SUPER_ADMIN -> {
                findViewById<Group>(R.id.requesting_audio_layout).visibility = View.GONE
                findViewById<ImageView>(R.id.emoji).visibility = View.GONE
                findViewById<SVGAImageView>(R.id.gift).isEnabled = false
                findViewById<ImageView>(R.id.input_alert).isEnabled = false
            }
            else -> {
            }
        }
        // The plate game is shown to managers, or to anyone when the room data has tb set.
        findViewById<RoomPlateGameImageView>(R.id.plateGame).visibility = if (userStyle.isManager() || RoomInfoManager.getInstance().roomData.tb != null) View.VISIBLE else View.GONE
    }

}
