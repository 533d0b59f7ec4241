package com.zalrorel.winkchat.view.audio.room

import android.util.Pair
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.gson.reflect.TypeToken
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.DiyBean
import com.zalrorel.winkchat.model.beans.FudaiEventBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftLineInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.loop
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
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.opensource.svgaplayer.SVGAImageView
import java.util.LinkedList
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.Job

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager,
    BackgroundMusicListener, GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
    MicrListManager.OnMicrCallBack,
    EnterRoomListener, LeaveRoomListener, UserStyleChangeListener, MsgSendCallback,
    RoomEventCallback, SwitchRoomModeListener, HostListChangeListener,
    MuteListChangeListener, RoomFollowMsgCallback, Function1<Any?, Any?>, Function2<Any?, Any?, Any?> {

    // 是否正在播放座驾动画
    private var isAnimating: Boolean = false

    // 是否展开正在PK
    private var isPking: Boolean = false

    /**
     * Non-null exactly while the lucky bag tip loop is running.
     */
    internal var loopJob: Job? = null

    /**
     * Mount items waiting for showMountAnim; only type 7 items are added.
     */
    private val mountList: MutableList<MallGoodsConfigBean> = mutableListOf()
    /**
     * Pending entrance animations as (user name, SVGA) pairs, consumed by memberInAnim.
     */
    private val memberInList: MutableList<Pair<String, String>> = mutableListOf()
    // 幸运福袋 队列展示
    internal val fudaiTipList: LinkedList<kotlin.Pair<String, String>> = LinkedList()

    /**
     * Events arriving before userStyle is set are dropped, and codes that AppRoomEvent.typeOfValue
     * does not map to a value are ignored.
     */
    override fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: Pair<JSONObject, UserInfo>?) {
        if(userStyle == null) return
        AppRoomEvent.typeOfValue(eventCode)?.let {
            when (it) {
                // Seat 9 lock changes refresh the vice seat view; locks on other seats are not
                // handled here.
                AppRoomEvent.lockMic -> {
                    // 9 号麦位为副麦
                    if (customMsgData!!.first!!.getIntValue("no") == 9) {
                        showViceSeatData()
                    }
                }
                AppRoomEvent.vipSeatState -> {
                    // A missing room or room data is treated as the vice seat being closed.
                    switchViceShowStatus(RoomInfoManager.getInstance()?.roomData?.isViceSeatOpen ?: false)
                }
                AppRoomEvent.enter -> {
                    // 房间在线人数
                    setOnlineNum()
                    val first = customMsgData?.first
                    val enterUser = first?.getObject("user", UserInfo::class.java)
                    val isRecovery = first?.getBooleanValue("recovery")
                    // Enter events flagged as recovery only refresh the online count. They play no
                    // mount or entrance effect and post no PK enter notice.
                    if(isRecovery!!) return
                    val userName = if (enterUser == null) toText(R.string.Live_Anonymous) else enterUser.name

                    // 前提是开启特效 如果未开启则无需展示
                    if(CacheManager.getBoolean("svga_switch", true)){
                        // 座驾动画
                        val mountId = enterUser?.effect_map?.mount ?: 0
                        // Only items of type 7 are queued as mounts. A new mount animation is
                        // started only when none is playing; otherwise the queued bean waits its
                        // turn.
                        val mountBean: MallGoodsConfigBean? = Config.getConfig()?.result?.itemMap?.get(mountId)
                        mountBean?.let { bean ->
                            if (bean.type == 7) mountList.add(bean)
                        }
                        if (!isAnimating) {
                            showMountAnim()
                        }
                        // 进场动画
                        val enterId = enterUser?.effect_map?.enterroom ?: 0
                        val memberInSVGA: String? = SVGAnimationUtils.getEntranceSVGAnimById(enterId)
                        // When the entrance effect has no SVGA, the small entry banner is shown
                        // instead of queueing a full animation.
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
                        enterUser?.id?.let { userId -> RxBus2.getInstance().post(RoomPk.RoomPkEnter(userId)) }
                    }
                }
                AppRoomEvent.leave -> {
                    // 房间在线人数
                    setOnlineNum()
                    // 房主成功离开房间，刷新麦位上的信息
                    customMsgData?.first?.let {
                        // A leave message without user_id or without the zombie flag is ignored
                        // entirely, including the PK notice.
                        val userId = it.getString("user_id")?:return@let
                        val isZombie = it.getBoolean("zombie")?:return@let
                        // The PK leave notice is sent before the seat check, so it also covers
                        // users who held no seat.
                        if(isPking) RxBus2.getInstance().post(RoomPk.RoomPkLeave(userId))
                        if(!it.containsKey("no")) return@let
                        val no = it.getIntValue("no")
                        // Seat 0 and the vice seat (9) are cleared only for non-zombie users.
                        if(no == 0 && !isZombie) clearSeat0Data(userId)
                        if(no == 9 && !isZombie) clearViceSeatData(userId)
                    }

                }
                AppRoomEvent.stand -> {
                    // 站麦或者离开房间
                    customMsgData?.first?.let {
                        val userId = it.getString("user_id")?:return@let
                        if(!it.containsKey("no")) return@let
                        val no = it.getIntValue("no")
                        if(no == 0) clearSeat0Data(userId)
                        if(no == 9) clearViceSeatData(userId)
                    }

                }
                AppRoomEvent.sit -> {
                    customMsgData?.first?.let {
                        val no = it.getIntValue("no")
                        // Only seat 0 and the vice seat 9 have dedicated views in this activity;
                        // other seat numbers are left to the mic list.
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
                    val info = Gson().fromJson<GiftLineInfo>(customMsgData!!.first!!.toJSONString(), object : TypeToken<GiftLineInfo>() {}.type)
                    val gift = Gift.getGiftOfConfig(info.gift_id)
                    // A targeted gift plays one small animation per recipient. The count shown is
                    // the amount for a single hit and the hit count otherwise. For example, hits 1
                    // with amount 10 shows 10, and hits 5 shows 5.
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
                        // For an all-mic gift, the recipient list is replaced by one placeholder
                        // user carrying the "all mic members" label, so the simple gift animation
                        // below gets a displayable target.
                        info.to = arrayListOf(toUser)
                    }

                    if (gift != null){
                        if(CacheManager.getBoolean("svga_switch", true)){
                            // SVGA礼物动画
                            if(gift.video?.url.isNullOrEmpty()){
                                // Views are looked up only while the activity is not finishing.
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

                    HandlerPool.post {
                    }

                }
                AppRoomEvent.muteMic->{
                    customMsgData!!.first.let {
                        val no = it.getIntValue("no")
                        if(no != 0 && no != 9) return@let
                        RoomInfoManager.getInstance()?.roomData?.seats?.let { seats ->
                            val micBean = seats[no]
                            val userId = micBean.user?.id ?: ""
                            // Seat 0 uses the main mute icon and ripple, and seat 9 uses the vice
                            // versions.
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
                    // The parsed PK result is forwarded before the PK state is cleared. The team
                    // oval background is then hidden, because isPking is false at this point.
                    val json = Gson().fromJson(customMsgData!!.first.getString("pk"), RoomPk::class.java)
                    json?.let {
                        RxBus2.getInstance().post(it)
                    }
                    isPking = false
                    isShowTeamPkOvalBg(isPking)
                }
                AppRoomEvent.pkvote->{
                    // A missing player_id is sent as an empty string. Missing numeric fields read
                    // as 0.
                    RxBus2.getInstance().post(RoomPkVote(customMsgData!!.first.getString("player_id") ?: "", customMsgData.first.getIntValue("d"), customMsgData.first.getIntValue("score")))
                }
                AppRoomEvent.toggleMiccharm->{
                    RoomInfoManager.getInstance()?.let {
                        it.openedMikeCharm = customMsgData!!.first.getBoolean("open")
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
                    // A lucky bag event without a payload ends handling here. An unknown fudai_id
                    // or gift id shows nothing.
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
                                            // The SVGA key packs the lucky bag id into the upper
                                            // bits and the gift id into the lower 16 bits. For
                                            // example, fudai id 3 and gift id 5 give 3 * 65536 + 5
                                            // = 196613. Keys stay distinct only while gift_id is
                                            // below 65536.
                                            DialogGiftCenterShow.showSVGA(this, (fudai.id shl 16) + to.gift_id)
                                        }
                                        if (CacheManager.getBoolean("svga_switch", true)) {
                                            fudaiTipList.add(kotlin.Pair(""+ data.from?.name + " " + toText(
                                                    R.string.Live_Reward
                                                ) + " " + to.name, fudai.name))
                                            if (loopJob == null) {
                                                DialogGiftCenterShow.tvFuDaiLeft?.setShow(true)
                                                DialogGiftCenterShow.tvFuDaiRight?.setShow(true)
                                                // Only one tip loop runs at a time; the null check
                                                // above keeps later lucky bags appending to the same
                                                // queue. On each tick the loop shows the oldest
                                                // queued pair. Once the queue is empty it cancels
                                                // itself, resets loopJob to null and hides both text
                                                // views, so the next lucky bag starts a fresh loop.
                                                loopJob =  mainScope.loop {
                                                    if(fudaiTipList.size <= 0){
                                                        loopJob?.cancel()
                                                        loopJob = null
                                                        DialogGiftCenterShow.tvFuDaiLeft?.setShow(false)
                                                        DialogGiftCenterShow.tvFuDaiRight?.setShow(false)
                                                    } else {
                                                        DialogGiftCenterShow.tvFuDaiLeft?.let { textView ->
                                                            val pair = fudaiTipList.removeFirst()
                                                            textView.text = pair.first

                                                            DialogGiftCenterShow.tvFuDaiRight?.let { rightView ->
                                                                rightView.text = pair.second
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // With effects switched off, any tips still waiting in
                                            // the queue are discarded rather than shown later.
                                            fudaiTipList.clear()
                                        }
                                        // 自己开的福袋才显示抽到的礼物
                                        val name = UserManager.getInstance().userInfo.name
                                        // The sender is matched by display name, not id, so only
                                        // the user whose name equals the sender's name posts the
                                        // lucky bag message and local entry.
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
                    val isOpen = customMsgData!!.first.getBooleanValue("is_show")
                    customMsgData.first.getIntValue("ranking")
                    findViewById<LinearLayout>(R.id.llRankLayout).setShow(isOpen)

                    if (isOpen) {
                        // Flipping is started or stopped only on a state change, so a repeated
                        // event does not restart the flipper.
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


}
