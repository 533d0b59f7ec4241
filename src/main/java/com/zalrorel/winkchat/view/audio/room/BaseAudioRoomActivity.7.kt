package com.zalrorel.winkchat.view.audio.room

import android.text.TextUtils
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.DiyBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.showToast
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
import com.zalrorel.winkchat.view.audio.room.model.GiftContent
import com.zalrorel.winkchat.view.audio.room.model.GiftDonateContent
import com.zalrorel.winkchat.view.audio.room.model.MessageContent
import com.zalrorel.winkchat.view.audio.room.widget.RoomGiftView
import kotlinx.coroutines.sync.Mutex

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager, BackgroundMusicListener,
    GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback, MicrListManager.OnMicrCallBack,
    EnterRoomListener, LeaveRoomListener, UserStyleChangeListener,
    MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener,
    RoomFollowMsgCallback {
    /**
     * Combo state for the gift in progress; stopLineClickDonate resets the gift, count, ids and
     * fudai flag.
     */
    private var curDonateNames = ArrayList<MicrUserInfo>()
    private var curHitId = ""
    private var curUserIds = ""
    private var curGift = 0
    private var hitNum = 0
    private var curIsFudai = false
    private var sendAllMic = false
    private var micrAnimManager: MicrAnimManager? = null
    /**
     * Released in stopLineClickDonate when the combo ends.
     */
    private val giftLock = Mutex()

    fun startDonate(
        users: List<MicrUserInfo>,
        gift: Gift,
        number: Int,
        listener: (Boolean) -> Unit,
    ) {
        // A whole-room gift with one or zero users online is refused with a toast and never
        // reaches the donate block.
        if(users is GiftDialog.AllRoomUserList){
            if(getChatRoomInfo().onlines <= 1){
                showToast(getString(R.string.Live_CallPartnersTip))
                return
            }
        }
        main{
            startDonateBlock(this@BaseAudioRoomActivity, gift, users, listener, number)
        }
    }

    fun lineClickDonate() {
        // Counts taps in the current combo until stopLineClickDonate sends and resets it.
        hitNum += 1
        main{
            lineClickDonateBlock(this@BaseAudioRoomActivity)
        }
    }

    fun stopLineClickDonate() {
        // Cleared first, whichever branch runs below.
        curHitId=""
        // An id missing from the gift config gives an empty name and a null video.
        val giftName=Gift.getGiftOfConfig(curGift)?.name?:""
        val video=Gift.getGiftOfConfig(curGift)?.video
        // Branch order matters: a targeted, non-fudai combo is flushed per recipient first;
        // send-to-all-mic and whole-room combos each send one summary message instead. Every
        // branch resets the same combo state.
        if (!curIsFudai && curDonateNames.size > 0 && hitNum > 0) {
            curDonateNames.forEachIndexed { _, user ->
                // hitNum is reset below, so the launched block gets the current count
                val num = hitNum
                main {
                    stopLineClickDonateBlock(user, num, this@BaseAudioRoomActivity, giftName, video)
                }
            }
            // Cleared only after the loop, so each recipient block above has already taken its own
            // copy of hitNum.
            curGift = 0
            hitNum = 0
            curUserIds = ""
            curIsFudai = false
        } else if (sendAllMic && hitNum > 0) {
            // One message addressed to the whole mic stands in for per-user messages. The same
            // numbers are then added to the local gift list.
            val item1 = DiyBean<GiftDonateContent>()
            item1.action = "room.imShowGift"
            item1.data = GiftDonateContent()
            item1.data.fromName = UserManager.getInstance().userInfo.name
            item1.data.fromId = UserManager.getInstance().userInfo.id
            item1.data.toName =  getString(R.string.Live_SendAllMicOrder)
            item1.data.giftName = giftName
            item1.data.num = hitNum
            RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(item1 as MessageContent)
            val content = GiftContent()
            content.fromName = item1.data.fromName
            content.fromId = item1.data.fromId
            content.isAllMember = true
            content.giftName = item1.data.giftName
            content.giftNum = item1.data.num
            content.toName = item1.data.toName
            RoomInfoManager.getInstance()?.roomMessageManager?.addGiftMsg(content, UserManager.getInstance().userInfo)
            curGift = 0
            hitNum = 0
            curUserIds = ""
            curIsFudai = false
        } else if (curDonateNames is GiftDialog.AllRoomUserList && hitNum > 0) {
            val item1 = DiyBean<GiftDonateContent>()
            item1.action = "room.imShowGift"
            item1.data = GiftDonateContent()
            item1.data.fromName = UserManager.getInstance().userInfo.name
            item1.data.fromId = UserManager.getInstance().userInfo.id
            item1.data.toName = getString(R.string.Live_RoomAllMemmer)
            item1.data.giftName = giftName
            item1.data.num = hitNum
            RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(item1 as MessageContent)
            val content = GiftContent()
            content.fromName = item1.data.fromName
            content.fromId = item1.data.fromId
            content.isAllMember = true
            content.giftName = item1.data.giftName
            content.giftNum = item1.data.num
            content.toName = item1.data.toName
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

        // Mutex.unlock throws when the mutex is not locked, so the check lets this run even when
        // no donate currently holds the lock.
        if (giftLock.isLocked){
            giftLock.unlock()
        }
    }


    /**
     * Only indexes 0 to 2 have a float view; any other index drops the animation.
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
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url))
            return
        val bean = MicrAnimManager.AnimBean()
        bean.animType = MicrAnimManager.AnimType.Gift
        bean.num = num
        bean.url = url
        // Seats 0 and 9 use their own fixed views and every other seat goes through micList. The
        // elvis binds before ==, so an empty seat compares "" and can never match the non-empty
        // uid checked above.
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
                micrAnimManager?.addAnim(uid, it.first, it.second, bean)
            }
        }
    }

    //type大于100表示为塞子
    open fun addAnimojiAnim(uid: String, url: String, resultRes: String, type: Int) {
        // Bail out before the seat lookups below, which dereference the manager directly.
        if(RoomInfoManager.getInstance() == null){
            return
        }
        // Type 106 is let through with an empty uid or url; every other type needs both.
        if(type != 106){
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(url))
                return
        }
        val bean = MicrAnimManager.AnimBean()
        // Types above 100 play as dice, all others as animoji.
        bean.animType = if (type>100) MicrAnimManager.AnimType.ShaiZi else MicrAnimManager.AnimType.Animoji
        bean.url = url
        bean.resultRes = resultRes
        bean.type = type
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
                micrAnimManager?.addAnim(uid, it.first, it.second, bean)
            }
        }
    }

    fun removeMicrAnim(uid: String) {
        if (TextUtils.isEmpty(uid))
            return
        micrAnimManager?.remove(uid)
    }

    fun isSingleMode(): Boolean {
        // A room mode value of 1 counts as single mode.
        return getChatRoomInfo().mode == 1
    }
}
