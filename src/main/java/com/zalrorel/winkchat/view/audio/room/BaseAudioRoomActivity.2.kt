package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.os.SystemClock
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.setSrcSelect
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
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.floatingview.FloatingView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager, BackgroundMusicListener, //背景音乐播放状态
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack, EnterRoomListener, //房间进入后回调监听
    LeaveRoomListener,
    UserStyleChangeListener, MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener, RoomFollowMsgCallback,
    (Boolean) -> Unit, (Int, Int) -> Unit {

    private var loadingDialog: Dialog? = null

    fun reEnter() {

        // Any failure while rebinding to the existing room is reported and the screen is closed.
        try {
            MicrListManager.micrCallBack = this
            RoomInfoManager.getInstance()!!.switchRoomModeListener = this
            RoomInfoManager.getInstance()!!.userStyleChangeListener = this
            // Both views and the adapter are optional here, so a layout without them skips the
            // charm text. A null manager or a null charm value shows 0.
            findViewById<MicrophoneListView>(R.id.micList)?.micAdapter?.let { micAdapter ->
                findViewById<TextView>(R.id.tvCharmMain)?.text = micAdapter.transformation(
                    RoomInfoManager.getInstance()?.mikeCharm?.get(0) ?: 0
                )
            }
            RoomInfoManager.getInstance()!!.setMikeCharmAndOpenedChangeListener(this, this)
            // Assigns the property its own value, so any effect comes only from its setter.
            RoomInfoManager.getInstance()!!.isOpenedMikeCharm = RoomInfoManager.getInstance()!!.isOpenedMikeCharm

            // Replays a successful enter result (1) since the room is already joined.
            onEnterRoomResult(1, null)

            // Restores link state, mic list, wait list and mute state from the MicrListManager
            // state, then the user style and background.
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
        onLinkStatusChange(MicrListManager.linkState)
        onSetMicrListDatas(MicrListManager.micrList)
        onSetWaitListDatas(MicrListManager.waitList)
        onMuteStatusChange(MicrListManager.muteStatus)
    }

    /**
     * 音频监听
     */
    private fun onMuteStatusChange(ismute: MuteStatus) {
        // Muting by self and being muted both show the mic as selected.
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
        // Not cancelable, so the user cannot interact while the previous room is still being
        // exited.
        loadingDialog = DialogUtil.showLoadingDialog(this, getString(R.string.Live_EnteringLivingRoom))
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        FloatingView.get().remove()
        add(
            Observable.create(ObservableOnSubscribe<Int> { emitter ->
                RoomInfoManager.getInstance()?.activityDestroy(this@BaseAudioRoomActivity)
                RoomInfoManager.getInstance()!!.roomEnterAndExitManager.exitRoom()
                // 每500毫秒检查一次，最多等待60秒房间退出完成
                var i = 0
                // Polls every 500 ms for at most 120 rounds (120 × 500 ms = 60 s) until the room
                // manager instance is gone; this blocks, so it runs on the io scheduler below.
                while (i < 120 && RoomInfoManager.getInstance() != null) {
                    SystemClock.sleep(500L)
                    i++
                }
                // Emits 1 only when the instance was cleared within the wait, 0 when it is still
                // present after 60 s.
                if (RoomInfoManager.getInstance() != null) {
                    emitter.onNext(0)
                } else {
                    emitter.onNext(1)
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
                @Throws(Exception::class)
                override fun accept(roomState: Int?) {
                    // Any result other than 1 closes the screen instead of entering the new room.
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
            // When the room manager is gone the screen finishes and an empty bean is returned, so
            // callers never get null.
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
            // Falls back to GUEST while finishing, which also makes guest-only checks deny
            // actions.
            return if (RoomInfoManager.getInstance() == null) {
                finish()
                RoomUserStyle.GUEST
            } else {
                RoomInfoManager.getInstance()!!.userStyle
            }
        }

    fun getRoomId(): String {
        return when {
            // Returns an empty id while finishing when no room manager exists.
            RoomInfoManager.getInstance() == null -> {
                finish()
                ""
            }
            else -> chatRoomInfo.roomid.toString()
        }
    }

    override fun getActivityHash(): String {
        // Includes the room id so each room gets a distinct hash; with no manager the id part is
        // the text "null".
        return javaClass.name + RoomInfoManager.getInstance()?.chatRoomInfo?.roomid
    }

    /**
     * 获取当前麦克风 和扬声器状态
     *
     */
    val microAndSpeakerStatus: Int
        get() {
            // Bit 1 is set when the mic is not selected (on), bit 2 when the speaker is not
            // selected (on). Mic muted with speaker on gives 0 | 2 = 2; both on gives 3.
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
        // Only bit 2 (speaker) changes the outcome: 0 and 1 silence playout and remote audio, 2
        // and 3 restore playout to the publish volume and unmute remote audio.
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
        setSrcSelect(
            findViewById<ImageView>(R.id.emoji),
            "m-icon_enmoji_c;3"
        )
        setSrcSelect(
            findViewById<ImageView>(R.id.function_list),
            "m-icon_list_c;3"
        )
        val micro = findViewById<ImageView>(R.id.micro)
        micro.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                buryPoint("LiveroomMic")
                // Guests cannot toggle the mic; others update it and then send the mic level.
                if (userStyle != RoomUserStyle.GUEST) {
                    updateMicroStatus()
                    roomMsgManager!!.sendMikLevel()
                } else {
                    showErroMsg(getString(R.string.Live_Only_Family_Use))
                }
            }
        })
        val speaker = findViewById<ImageView>(R.id.speaker)
        speaker.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                buryPoint("LiveroomAudio")
                // Flips the speaker selection before recomputing audio, since the status is read
                // from the views.
                val isSelect = speaker.isSelected
                speaker.isSelected = !isSelect
                handlerMicroAndSpeakerStatus()
            }
        })
        val close_room = findViewById<ImageView>(R.id.close_room)
        close_room.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                dialog!!.show()
            }
        })
        val report = findViewById<ImageView>(R.id.report)
        report.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
            }
        })
        val onlineMask = findViewById<View>(R.id.onlineMask)
        onlineMask.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                if (userStyle != RoomUserStyle.GUEST) {
                    openRoomOnlineUsers()
                } else {
                    showErroMsg(getString(R.string.Live_Only_Family_Use))
                }
            }
        })
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                // Leaving is refused while the automatic mic check is on.
                if (!autoMircoPhoneCheck!!) {
                    activity!!.onBackPressed()
                } else {
                    showMSg(getString(R.string.Live_Please_Turn_Off_LianMai))
                }
            }
        })
        val llRankLayout = findViewById<LinearLayout>(R.id.llRankLayout)
        llRankLayout.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                jumpUserCar()
            }
        })
        val viewFlipper = findViewById<ViewFlipper>(R.id.viewFlipper)
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_out)
        val llTopTenLayout = findViewById<LinearLayout>(R.id.llTopTenLayout)
        llTopTenLayout.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                openLuckyRanDialog()
            }
        })
        val tvPlayIntroduce = findViewById<TextView>(R.id.tvPlayIntroduce)
        tvPlayIntroduce.setOnClickListener(object : OnPreventRepeatedClickListener() {
            override fun onMultiClick(v: View) {
                // Recorded both when the dialog opens and when it is dismissed.
                lastPopdialogTimes = System.currentTimeMillis()
                zhuboMicrDialog!!.setHalfIntroduceView(getString(R.string.Live_PlayIntroduce))
                zhuboMicrDialog!!.show()
                zhuboMicrDialog!!.setOnDismissListener { lastPopdialogTimes = System.currentTimeMillis() }
                roomMsgManager!!.sendBroadcast2(0, 7)
            }
        })
    }

}
