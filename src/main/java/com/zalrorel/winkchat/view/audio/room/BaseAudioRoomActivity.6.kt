package com.zalrorel.winkchat.view.audio.room

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.bean.UserStatusBean
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.RoomMicrUserPhotoBus
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ThreadPool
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
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.iwidget.HeaderView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.sync.Mutex

@SuppressLint("LogNotTimber", "CheckResult")
abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager, BackgroundMusicListener,
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack, EnterRoomListener, LeaveRoomListener,
    UserStyleChangeListener, MsgSendCallback, RoomEventCallback, SwitchRoomModeListener,
    HostListChangeListener, MuteListChangeListener, RoomFollowMsgCallback {


    var curIsPackage: Boolean = false
    var sendAllMic: Boolean = false


    private var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null
    private var pkDialog: PkDialog? = null
    var curUserIds: String = ""
    var curIsFudai: Boolean = false
    var curHitId: String = ""
    var curGift = 0
    var curDonateNames = arrayListOf<MicrUserInfo>()
    var hitNum: Int = 0

    val giftLock = Mutex()

    /**
     * 麦位照片修改
     */
    override fun onHeadPhotoChange(index: Int, state: RoomMicrUserPhotoBus) {
        if (index == 0) {
            findViewById<HeaderView>(R.id.avatar).setHeadUrl(state.photo)
        } else {
            // Position 0 is the header avatar, so seat N in the mic list is adapter item N - 1.
            findViewById<MicrophoneListView>(R.id.micList).micAdapter?.notifyItemChanged(index - 1)
        }
    }

    /**
     * 下麦
     */
    override fun onDownMicr(index: Int, uid: String) {
        // The mic button is hidden only when you yourself leave the seat, and never in single
        // mode.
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
    override fun onSetWaitListDatas(data: List<UserInfo>) {
        // The popup may not exist yet, but the listeners are still told the wait list changed.
        waitingMicroPopupWindow?.setDatas(data)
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
        // Every state change clears the selection. Only LINKED shows the button, NORMAL and
        // REQUESTING hide it, and other states keep its current visibility.
        findViewById<ImageView>(R.id.micro).isSelected = false
        when (linkState) {
            //连麦失败，允许再次申请
            LinkState.NORMAL, LinkState.REQUESTING -> {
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
    override fun onMicrAnim(imageUrl: String, gifUrl: String, user: UserInfo, type: Int) {
        addAnimojiAnim(user.id, gifUrl, imageUrl, type)
    }

    /**
     * 用户离开房间
     */
    open fun memberExit(name: String?, userId: String) {
        // An empty userId is skipped so that no entry is removed by a blank key.
        if (!TextUtils.isEmpty(userId)) {
            MicrListManager.removeFromMicrListAndWaitting(userId)
        }
    }

    /**
     * 报告麦位说话音量
     */
    override fun onReportSpeaker(meSpeak: Int?, speakers: MutableMap<String, Int>?) {
        // Moved off the caller's thread. A null meSpeak counts as 0, so your own volume is only
        // added when it is above 5 and you are logged in.
        ThreadPool.submitToCacheThreadPool {
            val volume: Int = meSpeak ?: 0
            if (null == speakers) {
                //只有自己说话的时候
                if (volume > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    playSpeakAnim(mutableMapOf(Pair(UserManager.getInstance().userId, volume)))
                }
            } else {
                if (volume > 5 && !TextUtils.isEmpty(UserManager.getInstance().userId)) {
                    // Writes your own volume into the caller's map, replacing any entry already
                    // under your id.
                    speakers[UserManager.getInstance().userId] = volume
                }
                playSpeakAnim(speakers)
            }
        }
    }

    private fun playSpeakAnim(speakers: MutableMap<String, Int>) {
        // This method runs off the main thread, so every view update is posted through
        // HandlerPool.
        HandlerPool.post {
            findViewById<MicrophoneListView>(R.id.micList)?.setSpeakers(speakers)
        }

        // Seat 0's user drives the ripple and seat 9's user drives viceRipple. An empty seat gives
        // an empty id, and it only animates above volume 5.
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
        // A uid that is not in the mic list is only sent downMic if it holds seat 0 or seat 9. Any
        // other such uid is silently ignored.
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
        findViewById<MicrophoneListView>(R.id.micList).clearMicrListAndWaitList()
        // The popup is cleared only if it exists. The change is still reported so that dependent
        // UI resets.
        waitingMicroPopupWindow?.clearMicrListAndWaitList()
        onWaittingMicrListChange()
    }

    override fun onBgChange() {
        // With no background URL, the current background is kept unchanged.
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
     * Blocks until the bitmap is ready, center-cropped to the full screen size. It reads big_url
     * again instead of using the value checked in onBgChange.
     */
    private fun loadBgBitmap() = Glide.with(this).asBitmap().load(RoomInfoManager.getInstance().chatRoomInfo.bg.big_url)
        .centerCrop().submit(
            ScreenUtil.getScreenWidth(SampleApplicationLike.getApp()), ScreenUtil.getScreenHeight(
                SampleApplicationLike.getApp()
            )
        ).get()


}
