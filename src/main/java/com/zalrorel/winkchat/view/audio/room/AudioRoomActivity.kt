/*
 * Runs the audio room screen on top of AudienceAudioRoomActivity, adding a half-screen panel in
 * the msgContainer frame for messages, a web page or the vice-seat setup, plus a slide-up
 * background music panel. Each half-screen panel makes the frame visible and replaces its fragment
 * under a named back stack entry. curFragmentTag records that name so removeHalfFragment or
 * hideViceSeatOpenFragment can slide the frame down and pop back to it. The music panel is built
 * lazily on first access over a blurred screenshot, and player callbacks from the superclass
 * update its icons, progress and list. RxBus2 subscriptions made in monCreate drive fan counts,
 * music list refreshes, packages and a dialog that blocks entering another room.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.PlateCloseCoinAlertEvent
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.chatgroup.fragment.TeamChatFragment
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.FansAndFollowNumBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.PayPackageBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.BlurBitmapUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShotUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.audio.room.adapter.LiveRoomBannerAdapter
import com.zalrorel.winkchat.view.audio.room.adapter.MusicAdapter
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicDatabase
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomManagerPopDialog
import com.zalrorel.winkchat.view.audio.room.fragment.ViceSeatOpenFragment
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.RoomData
import com.zalrorel.winkchat.view.audio.room.widget.RoomPlateGameImageView
import com.zalrorel.winkchat.view.fragment.LiveRoomWebViewFragment
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.P2PChatFragment
import com.zalrorel.winkchat.view.msg.SystemMsgFragment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AudioRoomActivity : AudienceAudioRoomActivity(), PkDialog.onPkCallBack {

    /**
     * Guards dismissMusicView against re-entry. It stays true from the start of the 300 ms
     * slide-out until the animator callback hides the panel.
     */
    var dismissMusicViewing: Boolean = false
    /**
     * Holds the only RxBus2 subscription kept by this class. finish disposes it so the "roomId:"
     * alert can no longer fire after the screen closes.
     */
    var shareEnterAlert: Disposable? = null
    /**
     * Set by hotSwitchRoom and read once by the next monResume to close any half panel and user
     * info dialog. monResume then resets it.
     */
    var fromHotSwitchRoom = false
    /**
     * First access takes a screenshot, blurs its lower strip and layers a translucent black
     * drawable over it. If blurring fails, it loads the mh image instead. The panel is then added
     * to the root layout and hidden.
     */
    val musicView: ConstraintLayout by lazy {
        val bitmap = ShotUtil.shotActivity(this)
        val view = View.inflate(this, R.layout.item_music_list, null) as ConstraintLayout
        // blur recycles the screenshot, so bitmap must not be used after this call.
        val b = blur(bitmap)
        if (b != null) {
            view.findViewById<ImageView>(R.id.ivMusicBackground).setImageDrawable(
                LayerDrawable(
                    arrayOf<Drawable>(
                        BitmapDrawable(this.resources, b),
                        colorDrawable
                    )
                )
            )
        } else {
            view.findViewById<ImageView>(R.id.ivMusicBackground).loadUrlNew(R.mipmap.mh)
        }
        view.run {
            // Both -1 values are MATCH_PARENT; the constraints pin the panel to the parent's left,
            // right and bottom.
            val lp = ConstraintLayout.LayoutParams(-1, -1)
            // The panel starts pushed down by the dp520 dimension, below the visible area, until
            // showMusicView animates translationY to 0.
            translationY = toDimen(R.dimen.dp520)
            lp.apply {
                leftToLeft = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
            }
            layoutParams = lp

            // Wiring runs before addView and before isInitMusicView is set. This way the panel is
            // complete when it first becomes reachable.
            initMusicView(this)
            this@AudioRoomActivity.findViewById<ConstraintLayout>(R.id.root).addView(this)
            setShow(false)
            // Lets onSuperBackPressed check the panel without reading musicView, which would
            // otherwise build it just to test visibility.
            isInitMusicView = true
        }
        view
    }
    /**
     * Built over the superclass's musicList when the activity is constructed. Later list changes
     * reach the screen through the notifyDataSetChanged calls below.
     */
    val musicAdapter: MusicAdapter = MusicAdapter(musicList, this)
    /**
     * Becomes true only inside the musicView initializer.
     */
    private var isInitMusicView = false

    /**
     * Session or team id of the chat fragment currently shown, if any.
     */
    override fun getChatId(): String? {
        // The same "chatMsgFragment" tag is used by showChat and p2pChatBtnClick, so any chat
        // opened in the panel is found here. Team chats keep their id under "team_id" rather than
        // "sessionId".
        val fragment = supportFragmentManager.findFragmentByTag("chatMsgFragment")
        return if (fragment is SystemMsgFragment) {
            fragment.arguments?.getString("sessionId")
        } else if (fragment is P2PChatFragment) {
            fragment.arguments?.getString("sessionId")
        } else if (fragment is TeamChatFragment) {
            fragment.arguments?.getString("team_id")
        } else {
            null
        }
    }

    /**
     * NONE is used because the fragment is only touched from the main thread. The same instance is
     * reused every time showChat opens the message list.
     */
    private val recentMsgFragment: MessageFragment2 by lazy(LazyThreadSafetyMode.NONE) {
        MessageFragment2()
    }

    /**
     * Returns null both when no chat is open and when the tagged fragment is not a
     * NewBaseFragment.
     */
    private fun getChatMsgFragment(): NewBaseFragment? {
        return supportFragmentManager.findFragmentByTag("chatMsgFragment") as? NewBaseFragment
    }

    /**
     * Names the back stack entry of the current half panel: "chat", "web" or "viceSeat". The
     * slide-out methods pop up to and including this entry.
     */
    var curFragmentTag: String = "chat"

    /**
     * Any exception from the superclass is passed to upload() instead of propagating.
     */
    override fun onStateNotSaved() {
        try {
            super.onStateNotSaved()
        } catch (e: Exception) {
            e.upload()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
        } catch (e: Exception) {
            e.upload()
        }
    }

    /**
     * monStart, monResume and monCreate are the superclass's own lifecycle hooks. Each is wrapped
     * here so a thrown exception is uploaded.
     */
    override fun monStart() {
        try {
            super.monStart()
        } catch (e: Exception) {
            e.upload()
        }
    }

    override fun onRestart() {
        try {
            super.onRestart()
        } catch (e: Exception) {
            // Unlike the other wrappers, a failure here is only printed.
            e.printStackTrace()
        }
    }

    override fun monResume() {
        try {
            super.monResume()
            // After a hot room switch, a half panel left open from the previous room is slid away.
            if (findViewById<FrameLayout>(R.id.msgContainer).visibility == View.VISIBLE && fromHotSwitchRoom) {
                removeHalfFragment()
            }
            if (fromHotSwitchRoom && roomUserInfoDialog?.dialog?.isShowing == true) {
                roomUserInfoDialog?.dialog?.let { DialogUtilKt.tryDismiss(it) }
            }
            // Cleared on every resume, so the cleanup above runs at most once per switch.
            fromHotSwitchRoom = false
        } catch (e: Exception) {
            e.upload()
        }
    }

    fun showRoomManagerDialog() {
        val dialog = RoomManagerPopDialog(this, isPking)
        dialog.setMode(chatRoomInfo.mode)
        dialog.show()
        // The callback is attached after show(); the dialog's buttons are only usable after this
        // line.
        dialog.setCallback(roomManagerCallback(this))
    }

    /**
     * position is the index of the tapped banner item and is handed unchanged to
     * LiveRoomWebViewFragment.getInstance.
     */
    private fun showWebView(position: Int) {
        curFragmentTag = "web"
        findViewById<FrameLayout>(R.id.msgContainer).run {
            // Resets the offset left by a previous slide-out animation, which ends with the frame
            // moved down by its own height.
            translationY = 0f
            visibility = View.VISIBLE
        }
        // The enter animation slides the web page up from the bottom, and the pop-exit animation
        // slides it back down.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_bottom_in,
                0,
                0,
                R.anim.fragment_bottom_out
            )
            .replace(
                com.cuechat.voice.group.R.id.msgContainer,
                LiveRoomWebViewFragment.getInstance(position),
                "webViewFragment"
            )
            .addToBackStack(curFragmentTag)
            .commitAllowingStateLoss()
    }

    /**
     * Slides the frame down by its height over 300 ms. Only when the animation ends does it pop
     * back to the curFragmentTag entry inclusive and hide the frame. A pop failure is reported to
     * CrashReport, and the frame is still hidden.
     */
    fun removeHalfFragment() {
        val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.msgContainer),
            "translationY",
            0f,
            findViewById<FrameLayout>(R.id.msgContainer).height.toFloat(),
        )
        objectAnimator.duration = 300
        objectAnimator.run {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    try {
                        supportFragmentManager.popBackStackImmediate(
                            curFragmentTag,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    } catch (t: Throwable) {
                        CrashReport.postCatchedException(t)
                    }
                    findViewById<FrameLayout>(R.id.msgContainer).run {
                        visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(p0: Animator) {
                }
                override fun onAnimationStart(p0: Animator) {
                }
            })
        }
        objectAnimator.start()
    }

    /**
     * Opens the vice-seat setup in the shared frame under the "viceSeat" back stack name.
     */
    fun showViceSeatOpenFragment() {
        curFragmentTag = "viceSeat"
        findViewById<FrameLayout>(R.id.msgContainer).run {
            translationY = 0f
            visibility = View.VISIBLE
            // The top padding leaves the fragment's bottom 305 dp of the background image's
            // height. For example, with iv_bg 1200 px tall and 305 dp equal to 915 px at density
            // 3, the padding is 285 px.
            this.setPadding(0, this@AudioRoomActivity.findViewById<ImageView>(R.id.iv_bg).height - dp(305).toInt(), 0, 0)
        }
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_bottom_in,
                0,
                0,
                R.anim.fragment_bottom_out
            )
            .replace(com.cuechat.voice.group.R.id.msgContainer, ViceSeatOpenFragment(), "ViceSeatOpenFragment")
            .addToBackStack(curFragmentTag)
            .commitAllowingStateLoss()
    }

    /**
     * Mirrors removeHalfFragment but also restores the frame's default 111 dp top padding after
     * the pop. needReGet asks RoomInfoManager to enter the server room again.
     */
    fun hideViceSeatOpenFragment(needReGet: Boolean = false) {
        val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.msgContainer),
            "translationY",
            0f,
            findViewById<FrameLayout>(R.id.msgContainer).height.toFloat(),
        )
        objectAnimator.duration = 300
        objectAnimator.run {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    try {
                        supportFragmentManager.popBackStackImmediate(
                            curFragmentTag,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    } catch (t: Throwable) {
                        CrashReport.postCatchedException(t)
                    }
                    findViewById<FrameLayout>(R.id.msgContainer).run {
                        // Undoes the padding set by showViceSeatOpenFragment, so later chat or web
                        // panels get the default offset.
                        this.setPadding(0, dp(111).toInt(), 0, 0)
                        visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationStart(p0: Animator) {
                }
            })
        }
        objectAnimator.start()
        if (needReGet) {
            RoomInfoManager.getInstance()?.roomEnterAndExitManager?.enterServerRoom(true)
        }
        // Runs right away, not at the end of the animation, using the room data's current
        // vice-seat flag. False is used when no room data exists.
        switchViceShowStatus(RoomInfoManager.getInstance()?.roomData?.isViceSeatOpen() ?: false)
    }

    /**
     * Switches in place to another room by storing roomInfo in the intent and calling
     * exitAfterEnter.
     */
    fun hotSwitchRoom(roomInfo: ChatRoomBean) {
        // Set before the same-room check, so even a switch to the current room makes the next
        // monResume close the open panel.
        fromHotSwitchRoom = true
        if (getRoomId() == roomInfo.roomid.toString()) {
            return
        }
        // Detaching the adapter keeps the old room's messages from showing while the new room
        // loads.
        findViewById<RecyclerView>(R.id.message_list).adapter = null
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.run {
            // The listener is removed before leaving, so the exit from the old room does not reach
            // this activity as a room-leave.
            unregisterLeaveRoomListener(this@AudioRoomActivity)
            getActivity(this@AudioRoomActivity)?.let { actionEvent2(it, "voice_room") }
            (getActivity(this@AudioRoomActivity)?.intent)?.putExtra("roomInfo", roomInfo)
            (getActivity(this@AudioRoomActivity) as AudioRoomActivity).exitAfterEnter(roomInfo)
        }
    }

    /**
     * Back closes the music panel first, if it was built and is showing. Otherwise the superclass
     * handles back and the frame is hidden once the message list is gone.
     */
    override fun onSuperBackPressed() {
        if (isInitMusicView && musicView.isShow) {
            dismissMusicView()
            return
        }
        super.onSuperBackPressed()
        // While the message list is still in the fragment manager, for example after backing out
        // of a chat into it, the frame stays visible.
        if (supportFragmentManager.findFragmentByTag("recentMsgFragment") == null) {
            hideMsgContainer()
        }
    }

    private fun hideMsgContainer() {
        // The 300 ms delay gives the fragment's exit animation time to finish before the frame is
        // hidden on the main thread. Errors go to HideMsgContainerErrorConsumer.
        add(Observable.timer(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                findViewById<FrameLayout>(R.id.msgContainer).visibility = View.GONE
            }, HideMsgContainerErrorConsumer))
    }

    /**
     * The badge ignores show and adds recentMsgFragment.gzRed to the IM SDK's total unread count,
     * capped for display at 99. For example, 5 plus 120 shows "99", and a total of 0 hides the
     * badge.
     */
    override fun updateMsgShowNum(show: Int) {
        super.updateMsgShowNum(show)
        val app = recentMsgFragment.gzRed + NIMClient.getService(MsgService::class.java).getTotalUnreadCount()
        findViewById<TextView>(R.id.chatMsgNum).run {
            text = app.coerceAtMost(99).toString()
        }
        findViewById<TextView>(R.id.chatMsgNum).visibility = if (app > 0) View.VISIBLE else View.GONE
    }

    /**
     * Only a one-to-one chat in the panel receives online status changes.
     */
    override fun onlineEventChanged(events: List<Event>) {
        super.onlineEventChanged(events)
        val fragment = getChatMsgFragment()
        if (fragment != null && fragment is P2PChatFragment) {
            fragment.onlineEventChanged(events)
        }
    }

    /**
     * New messages are forwarded to whichever chat fragment is open. Other fragment types and an
     * empty panel receive nothing here.
     */
    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)
        val fragment = getChatMsgFragment()
        if (fragment != null) {
            if (fragment is TeamChatFragment) {
                fragment.incomingMessage(messages)
            } else if (fragment is P2PChatFragment) {
                fragment.incomingMessage(messages)
            } else if (fragment is SystemMsgFragment) {
                fragment.incomingMessage(messages)
            }
        }
    }

    /**
     * Opens the recent-message list in the frame under back stack name "chat" and sets its item
     * click handler. Each call sets the handler again on the same reused fragment.
     */
    fun showChat() {
        findViewById<FrameLayout>(R.id.msgContainer).run {
            translationY = 0f
            visibility = View.VISIBLE
        }
        curFragmentTag = "chat"
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_bottom_in,
                0,
                0,
                R.anim.fragment_bottom_out
            )
            .replace(com.cuechat.voice.group.R.id.msgContainer, recentMsgFragment, "recentMsgFragment")
            .addToBackStack("chat")
            .commitAllowingStateLoss()
        recentMsgFragment.audioPageItemClickListener {
            var fragment: NewBaseFragment? = null
            // The item's Bundle carries the chat kind. Type 0 opens system messages, 1 a
            // one-to-one chat, and 2 a team chat. Any other type opens nothing.
            when (it.getInt("type")) {
                0 -> {
                    fragment = SystemMsgFragment()
                }
                1 -> {
                    fragment = P2PChatFragment()
                }
                2 -> {
                    fragment = TeamChatFragment()
                }
                else -> {
                }
            }
            if (fragment != null) {
                it.run {
                    // The chat fragment gets this flag and the rest of the item's Bundle as its
                    // arguments.
                    putBoolean("from_audio_page", true)
                }
                fragment.arguments = it
                // Pushed with side-sliding animations on top of the list, also named "chat". The
                // "chatMsgFragment" tag lets getChatId and the message forwarding methods find it.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.fragment_bottom_enter,
                        R.anim.fragment_bottom_push_left,
                        R.anim.fragment_bottom_pop_left,
                        R.anim.fragment_bottom_exit,
                    )
                    .replace(com.cuechat.voice.group.R.id.msgContainer, fragment, "chatMsgFragment")
                    .addToBackStack("chat")
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Opens a one-to-one chat straight in the frame without the list underneath, using the bottom
     * slide animations.
     */
    override fun p2pChatBtnClick(bundle: Bundle) {
        findViewById<FrameLayout>(R.id.msgContainer).run {
            translationY = 0f
            visibility = View.VISIBLE
        }
        val fragment = P2PChatFragment()
        bundle.run {
            putBoolean("from_audio_page", true)
        }
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_bottom_in,
                0,
                0,
                R.anim.fragment_bottom_out
            )
            .replace(com.cuechat.voice.group.R.id.msgContainer, fragment, "chatMsgFragment")
            .addToBackStack("chat")
            .commitAllowingStateLoss()
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        try {
            super.monCreate(savedInstanceState)
            // Runs right after the superclass setup and before any view wiring below.
            LanguageManager.initWebViewActivity(this@AudioRoomActivity)
            val dataEntity = Config.getConfig().getResult()
            // The banner is only started when the config has room H5 activities. Otherwise the
            // banner view is left untouched.
            if (dataEntity.room != null && dataEntity.room.h5Activities != null) {
                val roomBannerView: Banner<Config.result.RoomBean.RoomH5Bean, LiveRoomBannerAdapter> =
                    findViewById<Banner<Config.result.RoomBean.RoomH5Bean, LiveRoomBannerAdapter>>(R.id.roomBannerView)
                roomBannerView
                    .addBannerLifecycleObserver(this)//添加生命周期观察者
                    .setIndicator(CircleIndicator(this))
                    .setAdapter(LiveRoomBannerAdapter(dataEntity.room.h5Activities) {
                        // it is the tapped banner position, which opens that page in the half
                        // panel.
                        showWebView(it)
                    }).start()
            }
            RxBus2.getInstance()
                .toObservable(FansAndFollowNumBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FansNumObserver(this, this))
            shareEnterAlert = RxBus2.getInstance()
                .toObservable(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String?) {
                        t ?: return
                        val split = t.split(":")
                        // Handles strings of the form "roomId:<id>". For example, "roomId:123"
                        // while in room 456 shows a non-cancelable dialog with only its right
                        // button. "roomId:456" in room 456, or a string with more than one colon,
                        // is ignored.
                        if (split.size == 2 && split[0] == "roomId") {
                            if (split[1] != getRoomId()) {
                                RoomConfirmDialog(
                                    this@AudioRoomActivity,
                                    toText(R.string.Common_Tips),
                                    toText(R.string.Live_cantEnterOther),
                                    "",
                                    toText(R.string.EditProfile_AvatarErrorButtonTitle)
                                ).apply {
                                    hideleftBt()
                                    setCancelable(false)
                                    show()
                                }
                            }
                        }
                    }
                })

            // Toggles the panel. A visible frame slides out; otherwise every fragment in the
            // manager is removed in one transaction before the message list is opened.
            findViewById<ImageView>(R.id.chatMsg).click(time = 500) {
                if (this@AudioRoomActivity.findViewById<FrameLayout>(R.id.msgContainer).visibility == View.VISIBLE) {
                    removeHalfFragment()
                } else {
                    try {
                        supportFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.fragment_bottom_enter,
                                R.anim.fragment_bottom_push_left,
                                R.anim.fragment_bottom_pop_left,
                                R.anim.fragment_bottom_exit,
                            ).run {
                                supportFragmentManager.fragments.takeIf { it.isNotEmpty() }
                                    ?.also {
                                        it.forEach {
                                            this.remove(it)
                                        }
                                    }
                                commitAllowingStateLoss()
                            }
                    } catch (e: Throwable) {
                    }
                    showChat()
                }
            }

            // Taps on the frame outside its fragment go to CloseFragmentClickListener. The 0 and
            // 500 arguments are passed the same way to the other click listeners below.
            findViewById<FrameLayout>(R.id.msgContainer).setOnClickListener(CloseFragmentClickListener(findViewById(R.id.msgContainer), 0, 500, this))
            // Sets the unread badge once at start; later updates come through the superclass
            // calling updateMsgShowNum.
            updateMsgShowNum(0)

            findViewById<ImageView>(R.id.function_list).setOnClickListener(RoomManagerClickListener(findViewById(R.id.function_list), 0, 500, this))
            findViewById<ImageView>(R.id.game).setOnClickListener(RoomGameClickListener(findViewById(R.id.game), 0, 500, this))

            findViewById<RoomPlateGameImageView>(R.id.plateGame).setOnClickListener(GameContentClickListener(findViewById(R.id.plateGame), 0, 500, this))

            // These subscriptions are not kept, unlike shareEnterAlert, so finish does not dispose
            // them.
            RxBus2.getInstance()
                .toObservable(PlateCloseCoinAlertEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CloseCoinAlertObserver(this, this))

            RxBus2.getInstance()
                .toObservable(EditMusicActivity.NotifyMusicList::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NotifyMusicObserver(this, this))
            RxBus2.getInstance()
                .toObservable(PPackDialogUtil::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PackageObserver(this, this))
            // Loads the user's pay packages right after the subscriptions are in place.
            getMypackage()
        } catch (e: Exception) {
            e.upload()
        }
    }

    fun getMypackage() {
        // Runs the request on the io scheduler and hands the result to MyPackageResult on the main
        // thread.
        getIPost().account_minePayPack().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            MyPackageResult(this, this, this)
        )
    }

    override fun onEnterRoomResult(code: Int, cause: String?) {
        super.onEnterRoomResult(code, cause)
        // A negative code ends the method after the superclass handled it, so no seat, fan or PK
        // state is set.
        if (code < 0) {
            return
        }
        // The empty user id is sent as is. A null reply sets the fan count to 0.
        getIPost().userInfo("").startRequest(this) {
            chatRoomInfo.user?.fans_num = it?.fans_num ?: 0
        }
        // Seat index 0 drives the main mute icon and ripple, and index 9 the vice ones. The list
        // must hold at least ten seats.
        RoomInfoManager.getInstance()?.roomData?.seats?.let { seats ->
            val doctor = seats[0]
            setOtherMicStatus(
                doctor.user?.id ?: "",
                findViewById<ImageView>(R.id.iv_no_say),
                findViewById<WaveView2>(R.id.ripple),
                doctor.muted
            )

            val ai = seats[9]
            setOtherMicStatus(
                ai.user?.id ?: "",
                findViewById<ImageView>(R.id.vice_iv_no_say),
                findViewById<WaveView2>(R.id.viceRipple),
                ai.muted
            )
        }

        //初始化pk数据
        RoomInfoManager.getInstance()?.roomData?.pk?.run {
            // The second argument is true only when code is exactly 0.
            initRoomPk(this@run, code == 0)
        }
    }

    /**
     * Fills the music panel from the current list and volume, then wires its controls. Only the
     * musicView initializer calls it, once.
     */
    private fun initMusicView(view: ConstraintLayout) {
        view.apply {
            findViewById<Group>(R.id.groupMusicHasList).setShow(musicList.isNotEmpty())
            findViewById<Group>(R.id.groupMusicListEmpty).setShow(musicList.isEmpty())
            findViewById<TextView>(R.id.tvMusicAddMusic).setShow(musicList.isEmpty())
            findViewById<TextView>(R.id.tvMusicChooseASong).setShow(musicList.isEmpty())
            // The empty listener consumes taps on the panel background so they do not reach the
            // room views beneath it.
            setOnClickListener { }
            findViewById<RecyclerView>(R.id.rvMusic).setOrientationAdapter(musicAdapter)
            if (musicState == 1) {
                findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_sus)
            }
            val sbMusic: SeekBar = findViewById(R.id.sbMusic)
            // The seek bar and the local volume use twice the stored volume, and the mixing
            // playout uses it undoubled. For example, 30 gives progress 60, a local volume of 0.6
            // and a playout of 0.3.
            sbMusic.progress = 2 * backgroundMusicVolume
            setAudioVolume(2 * backgroundMusicVolume / 100f)
            RtcCapabilitiesManager.setAudioMixingPlayoutVolume(backgroundMusicVolume / 100f)
            // Below status 2, the playout volume set just above is overridden with 0.
            if (microAndSpeakerStatus < 2) {
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(0f)
            }
            if (BackgroundMusicManagerImpl.musicList.isEmpty()) {
                // initMusicDataAction returns a function, which the trailing parentheses call at
                // once to load music data when the manager's list is empty.
                initMusicDataAction(this@AudioRoomActivity, this)()
            }
            view.findViewById<View>(R.id.viewMusicEmpty).click(time = 500) {
                dismissMusicView()
            }
            view.findViewById<TextView>(R.id.tvMusicEditList).setOnClickListener(EditMusicClickListener(500, this@AudioRoomActivity))
            view.findViewById<TextView>(R.id.tvMusicAddMusic).setOnClickListener(AddMusicClickListener(view, 0, 500, this@AudioRoomActivity, view))
            view.findViewById<TextView>(R.id.tvMusicChooseASong).click(time = 500) {
                startActivity(Intent(this@AudioRoomActivity, ChooseASongActivity::class.java))
            }
            view.findViewById<ImageView>(R.id.ivMusicAdd).click(time = 500) {
                // One button serves both states by clicking the add button when the list is empty,
                // or the choose-a-song button otherwise.
                if (musicList.isEmpty()) {
                    view.findViewById<TextView>(R.id.tvMusicAddMusic).performClick()
                } else {
                    view.findViewById<TextView>(R.id.tvMusicChooseASong).performClick()
                }
            }
            view.findViewById<ImageView>(R.id.ivMusicPlay).setOnClickListener(MusicPlayClickListener(view, 0, 500, this@AudioRoomActivity, view))
            view.findViewById<ImageView>(R.id.ivMusicMode).setOnClickListener(MusicModeClickListener(view, 0, 500, this@AudioRoomActivity, view))
            findViewById<SeekBar>(R.id.sbMusic).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Stores the raw progress. Local volume is progress/100, and playout is half
                    // of that, applied only when the status is above 1. For example, progress 80
                    // gives 0.8 locally and 0.4 playout.
                    backgroundMusicVolume = progress
                    setAudioVolume(progress / 100f)
                    if (microAndSpeakerStatus > 1) {
                        RtcCapabilitiesManager.setAudioMixingPlayoutVolume(progress.toFloat() / 2 / 100f)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    override fun onPlayAudioProgress(duration: Long, position: Long) {
        // Reading musicView here builds the panel if it does not exist yet. Progress is scaled to
        // 0 to 10000, so 50000 of 200000 gives 2500. A zero duration is skipped to avoid dividing
        // by zero.
        if (musicView.isShow && duration > 0) {
            musicAdapter.pb?.run {
                progress = (position * 10000 / duration).toInt()
            }
        }
    }

    /**
     * Only a change to false resets the play button image.
     */
    override fun isSelfMickChange(self: Boolean) {
        super.isSelfMickChange(self)
        if (!self) {
            musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_paly)
        }
    }

    override fun onPlayStateUI(showStart: Boolean) {
        if (showStart) {
            musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_paly)
        } else {
            musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_sus)
        }
    }

    override fun onPlayIndexUpdate(playerIndex: Int) {
        musicAdapter.notifyDataSetChanged()
        // The name comes from the title, or the file name when the title is null. An index outside
        // the list leaves it blank.
        musicView.findViewById<TextView>(R.id.tvMusicCurMusicName).text = musicList.getOrNull(playerIndex)?.let { it.title ?: it.fileName } ?: ""
        // A negative index refreshes the empty and non-empty groups and saves the list order.
        if (playerIndex < 0) {
            musicView.apply {
                findViewById<Group>(R.id.groupMusicHasList).setShow(musicList.isNotEmpty())
                findViewById<Group>(R.id.groupMusicListEmpty).setShow(musicList.isEmpty())
                findViewById<TextView>(R.id.tvMusicAddMusic).setShow(musicList.isEmpty())
                findViewById<TextView>(R.id.tvMusicChooseASong).setShow(musicList.isEmpty())
            }
            // The database work runs on a background pool. It clears the table and then inserts
            // every path with its position, so [a, b] becomes (a, 0) and (b, 1).
            ThreadPool.submitToCacheThreadPool {
                dao.deleteAll()
                dao.insert(*musicList.mapIndexed { index, media ->
                    ExitMusicBean(media.path, index)
                }.toTypedArray())
            }
        }
    }

    companion object {
        /**
         * The Room database "exit_music2" is built once, when the companion object is first used,
         * and its dao is shared by every instance.
         */
        val dao = Room.databaseBuilder(
            SampleApplicationLike.getApp(),
            ExitMusicDatabase::class.java, "exit_music2"
        ).build().dao()

        /**
         * Black at alpha 150 of 255, layered over the blurred screenshot to darken it.
         */
        val colorDrawable: ColorDrawable = ColorDrawable(Color.parseColor("#000000")).apply {
            alpha = 150
        }
    }

    /**
     * Switches the panel to its empty state and hides the list group.
     */
    override fun onMusicListEmptyed() {
        musicAdapter.notifyDataSetChanged()
        musicView.findViewById<Group>(R.id.groupMusicListEmpty).setShow(true)
        musicView.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(true)
        musicView.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(true)
        musicView.findViewById<Group>(R.id.groupMusicHasList).setShow(false)
    }

    /**
     * Crops the bottom 520 dp of the screenshot and blurs it with radius 25. Both the input and
     * the cropped bitmap are recycled, so callers must not reuse shot. Returns null for a null
     * input or on any throw, such as a screenshot shorter than the crop.
     */
    fun blur(shot: Bitmap?): Bitmap? {
        return shot?.let {
            try {
                val dip2px = ScreenUtil.dip2px(this, 520f)
                val cut = Bitmap.createBitmap(it, 0, it.height - dip2px, it.width, dip2px)
                it.recycle()
                BlurBitmapUtil.blurBitmap(this, cut, 25f).also {
                    cut.recycle()
                }
            } catch (e: Throwable) {
                null
            }
        }
    }

    override fun finish() {
        // Disposed before super.finish so the alert subscription ends together with the screen.
        shareEnterAlert?.dispose()
        super.finish()
    }

    fun showClosePkDialog() {
        // pkType 1, 2 and 3 name the PK kind shown in the message. Any other value leaves an empty
        // name.
        val type = when (pkType) {
            1 -> {
                toText(R.string.Live_PersonalPK)
            }
            2 -> {
                toText(R.string.Live_TeamPK)
            }
            3 -> {
                toText(R.string.Live_PopularityVote)
            }
            else -> ""
        }
        RoomConfirmDialog(this,
            getString(R.string.Live_ClosePk),
            getString(R.string.Live_ConfirmClosePkOrVote, type),
            toText(R.string.Common_Cancel),
            toText(R.string.Pay_CloseTip)).apply {
            setCancelable(false)
            // The dialog cannot be cancelled. The left button does nothing, and the right button
            // calls closePk.
            setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                override fun onLeftButtonClick() {

                }

                override fun onRightButtonClick() {
                    closePk()
                }
            })
        }.show()
    }

    // Asks the server to end the running PK; the room's PK event then closes the plugin.
    private fun closePk() {
        // Only the request is sent from here; no local state changes.
        startRequest(IPost.closePK(roomId))
    }

    fun dismissMusicView() {
        if (dismissMusicViewing) {
            return
        }
        dismissMusicViewing = true
        // Slides the panel down by its height over 300 ms. When the callback reports 1, the panel
        // is hidden and the guard is cleared.
        musicView.startAnimator("translationY", 300, 0f, musicView.height.toFloat()) {
            if (1 == it) {
                musicView.setShow(false)
                dismissMusicViewing = false
            }
        }
    }

    fun showMusicView() {
        // The screenshot is taken before the panel is shown, so the blurred background shows the
        // room and not the panel itself.
        val shot = ShotUtil.shotActivity(this)
        musicView.setShow(true)
        musicView.startAnimator("translationY", 300, musicView.height.toFloat(), 0f)
        // Indexes 0 to 3 are scrolled to directly. For example, with 20 songs, index 10 passes 17
        // > 10, so the list scrolls to 13 and then, on the next post, to 7. Index 18 fails both
        // tests and is scrolled to directly.
        if ((playIndex in 0..3)) {
            musicView.findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(playIndex)
        } else if (musicList.size - 3 > playIndex || musicList.size < playIndex) {
            musicView.findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(playIndex + 3)
            post {
                musicView.findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(playIndex - 3)
            }
        } else {
            musicView.findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(playIndex)
        }
        // The blur runs on the computation scheduler. A pair starting with 1 carries a bitmap for
        // the main thread, and 0 means blurring failed and the old background is kept.
        Observable.create(ObservableOnSubscribe<Pair<Int, Bitmap?>> {
            val b = blur(shot)
            if (b == null) {
                it.onNext(0 to b)
            } else {
                it.onNext(1 to b)
            }
        }).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (it.first == 1) {
                    it.second?.let {
                        musicView.findViewById<ImageView>(R.id.ivMusicBackground).setImageDrawable(
                            LayerDrawable(
                                arrayOf<Drawable>(
                                    BitmapDrawable(this.resources, it),
                                    colorDrawable
                                )
                            )
                        )
                    }
                }
            }
    }

    fun showPkdialog() {
        // Does nothing until mic list data exists. One dialog is kept while shown; its dismiss
        // listener clears it so the next call builds a fresh one.
        if (MicrListManager.getAllMicrListData() != null) {
            if (pkDialog == null){
                pkDialog = PkDialog(this,MicrListManager.getAllMicrListData()!!,getRoomId(), this)
                pkDialog?.setOnDismissListener { pkDialog = null }
            }
            pkDialog?.show()
        }
    }

    /**
     * This and the next two PK callbacks only delegate to the superclass.
     */
    override fun onPersonalPk() {
        super.onPersonalPk()
    }

    override fun onTeamPk() {
        super.onTeamPk()
    }

    override fun onPersonVote() {
        super.onPersonVote()
    }
}
