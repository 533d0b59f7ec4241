package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.GiftLineInfo
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.utils.extend.toDimenInt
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
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import com.zalrorel.winkchat.view.audio.room.plugin.pk.BasePkFragment
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.delay

abstract class BaseAudioRoomActivity : BaseActivity(), BackgroundMusicManager, BackgroundMusicListener, GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback
    ,MicrListManager.OnMicrCallBack,EnterRoomListener, LeaveRoomListener, UserStyleChangeListener,
    MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener,MuteListChangeListener, RoomFollowMsgCallback{

    var isAnimating = false //为true时表示有坐骑动画正在播放

    private var isPking = false
    var isTeamPking = false

    private var micrAnimManager: MicrAnimManager? = null

    private var pkType = 0//pk类型 1：个人pk，2：团队pk，3：人气投票
    var mountList = mutableListOf<MallGoodsConfigBean>()

    // Plays the head of the mount queue. The SVGA path calls itself again on finish until the
    // queue is empty, and only then clears isAnimating and hides the view.
    private fun showMountAnim(){
        if(mountList.isEmpty()) return
        val oldGoodsConfig = mountList[0]
        if(oldGoodsConfig==null) return
        mountList.removeAt(0)
        isAnimating = true
        val video = oldGoodsConfig.video
        val m4Url = video?.m4_url

        // A non-empty m4_url takes the video player and hides the SVGA view. Otherwise the SVGA
        // view plays video.url once.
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

    private val dp120 = R.dimen.dp120.toDimenInt()
    fun setSimpleGiftIVLP(iv:ImageView){
        val lp = ConstraintLayout.LayoutParams(dp120, dp120)
        // Pins the image's bottom-right corner to root's top-left, so at zero translation it sits
        // wholly above and left of root.
        lp.bottomToTop = com.cuechat.voice.group.R.id.root
        lp.rightToLeft = com.cuechat.voice.group.R.id.root
        iv.layoutParams = lp
    }

    // Returns the on-screen centre of the seat holding userId, written into intArray. The owner at
    // seat 0 maps to bossSvga, seat 9 to vice_bossSvga, and seat n otherwise to list position n-1.
    // If the seat view is not laid out, intArray comes back unchanged.
    fun getMicrCenterXY(userId: String, micList: MicrophoneListView, bossSvga: SVGAImageView, intArray: IntArray): IntArray {
        val index1 = RoomInfoManager.getInstance()?.getMicIndex(userId)
        val bossId = RoomInfoManager.getInstance()?.chatRoomInfo?.user?.id
        if(userId == bossId && index1!=null&&index1 == 0){

            //判断下麦位置如果为最左边的boss位
            bossSvga.getLocationOnScreen(intArray)
            // Adds half the size to the top-left corner, e.g. corner (100,400) and a 60x60 view
            // give (130,430).
            intArray[0] += bossSvga.width / 2 //取中心位置
            intArray[1] += bossSvga.height / 2 //取中心位置
            return intArray
        }
        //防止找不到目的地，先默认为第0个位置
        var micIndex = index1?:1
        //判断下麦位置如果对应副房主麦
        if(index1!=null&&index1 == 9){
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
        // Half the image size. Adding it to a target point centres the image there: with dp120 =
        // 120px and centre (300,500), translation (360,560) puts the top-left at (240,440).
        val endX = dp120 / 2
        val screenWidth = ScreenUtil.getScreenWidth(this)
        val screenHeight = ScreenUtil.getScreenHeight(this)
        val iv = AppCompatImageView(this)
        setSimpleGiftIVLP(iv)//设置位置属性，暂居中显示
        //动画出现时的初始位置
        iv.translationX = (screenWidth / 2 + endX).toFloat()
        iv.translationY = (screenHeight * 0.75f).toFloat()
        iv.scaleX = 0.1f
        iv.scaleY = 0.1f
        iv.alpha = 0.1f
        // Recipients come from tos for a whole-room gift, else from to. Null or empty ids are
        // dropped. With an empty list the image only scales in and is removed after 300 ms.
        val toIdList = (if(info.all){
            info.tos?.map { it?.id }
        }else{
            info.to?.map { it?.id }
        })?.filter { !it.isNullOrEmpty() } as List<String>
        main(this) {
            // 礼物从初始位置依次飞向每个接收者的麦位
            root.addView(iv)
            iv.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300L).start()
            // Each delay matches the animation duration, so the flights run one after another and
            // removal waits for the last one.
            delay(300L)
            for (toId in toIdList) {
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

    fun isShowTeamPkOvalBg(isShow: Boolean) {

        isTeamPking = isShow
        MicrListManager.showTeamOvalBg()
        findViewById<MicrophoneListView>(R.id.micList).isShowTeamPkOvalBg(isShow)
        if(isShow) {
            // The avatar takes the team of the user on the first seat, or 0 when the list or user
            // is missing. Team 0 is restored when the oval background is turned off.
            findViewById<HeaderView>(R.id.avatar).setTeam(MicrListManager.getAllMicrListData()?.get(0)?.user?.team ?: 0)
        } else {
            findViewById<HeaderView>(R.id.avatar).setTeam(0)
        }
    }


    private val showMiniNickTag = "showMiniNickTag"

    /**
     * 显示mini模式左上角的
     */
    private fun showMiniMemberIn(nickName:String) {

        // Cancels a pending hide first, so each new arrival shows its own name for a full 500 ms.
        HandlerPool.remove(showMiniNickTag)
        findViewById<TextView>(R.id.miniMemberInNick).text = nickName
        findViewById<TextView>(R.id.miniMemberInNick).visibility = View.VISIBLE
        findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.VISIBLE
        HandlerPool.postDelayed(500L, showMiniNickTag) {
            // The delayed hide can fire after the activity has started finishing, so it stops
            // there.
            if(isOnFinish) return@postDelayed
            findViewById<TextView>(R.id.miniMemberInNick).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.miniMemberInNickPostfix).visibility = View.INVISIBLE
        }
    }

    override fun onSwitchRoomMode() {
        // Going to single mode clears the seat and wait lists, closes any open ChromonsFragment
        // and stops seat animations.
        if(isSingleMode()){
            MicrListManager.clearMicrListAndWaitList()
            val chromonFragment = getFragment(ChromonsFragment::class.java)
            (chromonFragment as? ChromonsFragment)?.finishFragment()
            micrAnimManager?.clear()
        }else{
            showCustomToast(R.string.Live_MultiSuccessHost.toText())
        }
        userStyleChange(getUserStyle())
        refreshModeUi()
    }

    override fun switchRoomResult(isSuccess: Boolean, cause: String?) {
        // The loading indicator is dismissed on both success and failure.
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

    override fun onHostListChange(isAdd: Boolean, userId: String) {
        // Toasts only when the change concerns the current user, and never in single mode.
        if(UserManager.getInstance().isMe(userId) && !isSingleMode()) {
            when(isAdd) {
                true -> showCustomToast(R.string.Live_MemberBeHost.toText())
                false -> showCustomToast(R.string.Live_BeCancelHost.toText())
            }
        }
    }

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
    fun initRoomPk(roomPk: RoomPk, isShowMsg:Boolean = true) {
        // A finishing activity must not start a PK or add a fragment.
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
                // Team PK turns on the team oval backgrounds before its fragment is created.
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

        // The plugin container is shown before the fragment is added to it.
        // commitAllowingStateLoss lets the add go through after state is saved, at the cost of it
        // being lost on restore.
        findViewById<FrameLayout>(R.id.flPlugins).setShow(true)
        supportFragmentManager.beginTransaction()
            .add(com.cuechat.voice.group.R.id.flPlugins, f)
            .commitAllowingStateLoss()
    }

}
