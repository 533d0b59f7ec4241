/*
 * Base class for the app's activities. Each lifecycle callback runs the platform step and any
 * shared work inside a try, then calls an open monXxx hook, so a throw from either side is sent
 * through upload() instead of escaping. onCreate sets language, orientation and theme before
 * super.onCreate, registers the activity with AppManager, and subscribes to RxBus2 streams whose
 * disposables are collected by add() and cleared in onDestroy. finish() and onDestroy share
 * onFinish, guarded by isOnFinish, so finish listeners and mainScope cancellation run once.
 * Overlay bars and the sliding turn notification are added to the decor view on the main thread,
 * some after a 3000 ms delay.
 */
package com.zalrorel.winkchat.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.os.PersistableBundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ContentFrameLayout
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.allGG.AllGgAnimBean
import com.zalrorel.winkchat.allGG.AllGgView
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.CustomToast
import com.zalrorel.winkchat.chatRoom.DumpAudioRoomDialog
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.beans.TurnNotification
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.beans.notification.ApplyNotificationBean
import com.zalrorel.winkchat.model.beans.notification.CancelApplyNotificationBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.module.chat.log.MatchLog
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.utils.AllEventViewQueue
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.forEachFragment
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toBitmap
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.alert.EvaluationAlertDialog
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.floatingview.FloatingView
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport
import com.tendcloud.tenddata.TCAgent

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * mainScope is assigned only in onCreate, after super.onCreate, so onFinish, which cancels it,
 * depends on onCreate having reached that point. Subclasses must supply getLayoutId; returning 0
 * skips setContentView and the layout-dependent setup.
 */
abstract class BaseActivity : AppCompatActivity(), INetObserver, BaseActive {
    companion object {
        private const val TAG = "BaseActivity"
        @JvmStatic
        var evalutationAlertDialogListener: EvaluationAlertDialogListener? = null

        /**
         * Updates the network bar on every activity in AppManager's stack by walking a clone of
         * that stack. State 1 maps to the network-error string, 2 to the connecting string, and
         * anything else to empty text. For example, showNetInfo(true, 2) schedules "connecting" on
         * each live activity. When show is false the text is ignored and each bar is removed.
         */
        fun showNetInfo(show: Boolean, state: Int? = null) {
            if (show && state == null) {
                // Showing requires a state, otherwise the bar would get empty text; a hide call
                // may omit it.
                throw Exception("当需要显示的时候必须指定内容")
            }
            AppManager.getAppManager().activityStack.clone().forEach {
                // Activities whose onFinish has already run are skipped, so no bar is scheduled on
                // a closing screen.
                if (!it.isOnFinish)
                    it.showNetView(show, when (state) {
                        1 -> {
                            it.getString(R.string.Error_NetworkError)
                        }
                        2 -> {
                            it.getString(R.string.net_connecting)
                        }
                        else -> {
                            ""
                        }
                    })
            }
        }
    }

    override lateinit var mainScope: CoroutineScope
    /**
     * Per-instance TAG built from the runtime class, so subclasses log under their own name.
     * Inside this class body it shadows the companion's constant.
     */
    val TAG by lazy(LazyThreadSafetyMode.NONE) { this@BaseActivity.javaClass.name }
    /**
     * Class name plus the hex of hashCode(), e.g. a name followed by "1a2b3c". This gives two
     * instances of the same activity class distinct keys.
     */
    open fun getActivityHash(): String = javaClass.name + Integer.toHexString(hashCode())
    private var resources: Resources? = null
    /**
     * The super resources are wrapped in LanguageManager.LanguageResources once and cached in the
     * private field, so every later call returns the same wrapper.
     */
    override fun getResources(): Resources {
        if (this.resources == null) {
            this.resources = LanguageManager.LanguageResources(super.getResources())
        }
        // Fallback branch: if the cache is still null, the event is reported and the unwrapped
        // resources are returned.
        return resources ?: run {
            uploadNullPointerException()
            super.getResources()
        }
    }

    /**
     * The base context goes through LanguageManager before anything else reads configuration, so
     * strings resolve in the chosen language from the start.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageManager.attachBaseContext(newBase))
    }

    /**
     * Runs on every onResume. If a stored user exists but loginState is null or UNLOGIN, a login
     * is started. With no stored user, the login screen is opened instead. Subclasses can override
     * this to change or skip the check.
     */
    protected open fun checkLogin() {
        if (UserManager.getInstance().hasUser()) {
            val loginState = UserManager.getInstance().loginState
            if (loginState == null || loginState ==
                UserManager.LoginState.UNLOGIN
            ) {
                UserManager.getInstance().login()
            }
        } else {
            UserManager.getInstance().jumpLogin(this)
        }
    }

    /**
     * When true, showOffLine returns at once and onResume does not register this activity as
     * YxUtil's current activity.
     */
    private var isNoUseShowOffLine = false

    /**
     * Order: platform resume, login check, floating room view, YxUtil registration, pending room
     * dialog, analytics, isShowing, then monResume. Because the try also wraps monResume, a
     * subclass exception there is uploaded instead of crashing the screen.
     */
    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onResume() {
        try {
            super.onResume()
            checkLogin()
            // The floating view is attached only while a room exists in RoomInfoManager and the
            // room activity itself is not showing. RoomUtils.usedAnim is consumed once: it is
            // reset to false and the view is reset with the current room info before attaching.
            if (!BaseAudioRoomActivity.isShow() && RoomInfoManager.getInstance() != null) {
                if (RoomUtils.usedAnim) {
                    RoomUtils.usedAnim = false
                    FloatingView.get().reset(RoomInfoManager.getInstance().getChatRoomInfo())
                }
                FloatingView.get().attach(this)
            }
            if (!isNoUseShowOffLine) YxUtil.getInstance().setCurActivity(this)
            // A positive callResultRoomId is a pending room. The dialog shows once and the id is
            // set back to 0, so the next resume does not repeat it.
            if (YxUtil.getInstance().callResultRoomId > 0) {
                DumpAudioRoomDialog.show(this, YxUtil.getInstance().callResultRoomId)
                YxUtil.getInstance().callResultRoomId = 0
            }
            TCAgent.onPageStart(this, this::class.simpleName)
            // isShowing is true between onResume and onPause; initAllGgBus drops broadcast beans
            // while it is false.
            isShowing = true
            monResume()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * Fetches the room on the io scheduler and handles it on the main thread. Status 0 enters the
     * room, 1 and 2 show different toasts, and any other status does nothing. The loading dialog
     * is dismissed in onComplete whichever status came back.
     */
    fun enterAudioRoom(roomid: Int) {
        getIPost().getRoom(roomid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ChatRoomBean>(this@BaseActivity) {
                override fun onSuccess(result: ChatRoomBean) {
                    when (result.status) {
                        0 -> {
                            RoomUtils.enterRoom(this@BaseActivity, result)
                        }
                        1 -> {
                            showToast(R.string.Live_BroadcastHasEnd)
                        }
                        2 -> {
                            showToast(R.string.Live_seal_labe)
                        }
                    }
                }
                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    protected open fun monResume() = Unit

    var loadDialog: Dialog? = null

    /**
     * Calls the dismissLoading utility first, then stores the new dialog in loadDialog and returns
     * it. If creation throws, the error is only logged.
     */
    fun newShowLoading(content: String): Dialog? {
        dismissLoading()
        try {
            loadDialog = DialogUtil.showLoadingDialog(this, content)
        } catch (e: Exception) {
            LogUtil.e("cue", ".showLoading 53 : $e")
        }
        return loadDialog
    }

    /**
     * Dismissal errors are swallowed and the field is always nulled, so calling this twice is
     * harmless.
     */
    fun newHideLoading() {
        try {
            loadDialog?.let {
                DialogUtilKt.tryDismiss(it)
            }
        } catch (e: Exception) {

        }
        loadDialog = null
    }

    /**
     * isTop is true between onStart and onStop (visible), which is a wider window than isShowing
     * (resumed).
     */
    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onStart() {
        try {
            super.onStart()
            isTop = true
            monStart()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    protected open fun monStart() = Unit
    var isTop = false

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onStop() {
        try {
            super.onStop()
            isTop = false
            monStop()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    var isShowing = false

    protected open fun monStop() = Unit

    /**
     * The floating view is detached under the same condition used to attach it in onResume, and
     * before super.onPause. YxUtil's current activity and the analytics page are then cleared to
     * match onResume.
     */
    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onPause() {
        try {
            if (!BaseAudioRoomActivity.isShow() && RoomInfoManager.getInstance() != null) {
                FloatingView.get().detach(this)
            }
            super.onPause()
            YxUtil.getInstance().clearCurActivity()
            TCAgent.onPageEnd(this, this::class.simpleName)
            isShowing = false
            monPause()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * Wraps a NetBean observable in an INetDSL holding the observable and the success callback,
     * then starts it with private_start, passing this activity as the INetObserver. The DSL is
     * returned so callers can configure it further.
     */
    fun <T> Observable<NetBean<T>>.invoke(success: (T) -> Unit): INetDSL<T> {
        return INetDSL<T>().apply {
            function = this@invoke
            this.success(success)
            private_start(this, this@BaseActivity)
        }
    }

    protected open fun monPause() = Unit

    /**
     * Created on the first add() and cleared in onDestroy. That clear disposes every collected
     * subscription, including the SocketEvent and AllGg ones, and leaves the container usable.
     */
    var netList: CompositeDisposable? = null
    /**
     * Null disposables are ignored, so callers can pass a possibly-missing handle without
     * checking.
     */
    override fun add(d: Disposable?) {
        d ?: return
        if (netList == null) netList = CompositeDisposable()
        netList?.add(d)
    }

    /**
     * If the activity is destroyed without finish() having run, onFinish runs here, so listeners
     * and scope cancellation happen on both paths but only once. Subscriptions are cleared before
     * super.onDestroy. The activity is then removed from AppManager, the keyboard hidden and gift
     * playback cleared, with monDestroy last.
     */
    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onDestroy() {
        try {
            if (!isOnFinish) onFinish()
            netList?.run { clear() }
            super.onDestroy()
            AppManager.getAppManager().removeActivity(this@BaseActivity)
            KeyBoardUtil.HideKeyboard(window.decorView)
            DialogGiftCenterShow.clearPlay()
            monDestroy()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * Built on the first AllGg bean and reused for later ones; finish() clears its animation.
     */
    var allGgView: AllGgView? = null

    protected open fun monDestroy() = Unit

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onRestart() {
        try {
            super.onRestart()
            monRestart()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monRestart() = Unit

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            monNewIntent(intent)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monNewIntent(intent: Intent?) = Unit

    /**
     * AppManager gets the first chance at every launch. When startActivityOfHash returns true the
     * platform launch is skipped; otherwise it proceeds normally.
     */
    override fun startActivity(intent: Intent?) {
        if (!AppManager.getAppManager().startActivityOfHash(intent)) {
            super.startActivity(intent)
        }
    }

    /**
     * Same routing as the single-argument overload, keeping the options bundle for the platform
     * launch.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (!AppManager.getAppManager().startActivityOfHash(intent)) {
            super.startActivity(intent, options)
        }
    }

    /**
     * 绑定avtivity生命周期
     */
    val finishListenerList = LinkedList<() -> Unit>()
    /**
     * Listeners run once, in insertion order, when onFinish runs, and the list is then emptied. A
     * listener added after onFinish has run is never invoked, because onFinish is not called again
     * once isOnFinish is set.
     */
    fun addOnFinishListener(emptyListener: () -> Unit) {
        finishListenerList.add(emptyListener)
    }

    /**
     * Platform state is saved first so monSaveInstanceState can add to the same bundle.
     */
    @Deprecated("如无必要,请勿重写,请使用mOnXxx方法")
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            super.onSaveInstanceState(outState)
            monSaveInstanceState(outState)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monSaveInstanceState(outState: Bundle) = Unit

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        try {
            super.onSaveInstanceState(outState, outPersistentState)
            monSaveInstanceState(outState, outPersistentState)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) = Unit

    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        try {
            super.onRestoreInstanceState(savedInstanceState)
            monRestoreInstanceState(savedInstanceState)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    open fun monRestoreInstanceState(savedInstanceState: Bundle) = Unit

    /**
     * Pending offline-bar task; clearOffLine cancels it through HandlerPool.removeAt.
     */
    var showOffLineRunnable: Runnable? = null
    /**
     * The offline bar once added to the decor view; null when no bar is shown.
     */
    private var lx_view: TextView? = null

    fun setNoUseShowOffLine(boo: Boolean) {
        isNoUseShowOffLine = boo
    }

    /**
     * Uses the default network-disabled text.
     */
    fun showOffLine(onClickListener: View.OnClickListener) {
        showOffLine(onClickListener, toText(R.string.Error_NetWorkDisable))
    }

    /**
     * Any earlier bar or pending task is cleared first, so at most one offline bar exists. The bar
     * is built and added only after a 3000 ms delay. For example, a call at 0 s followed by
     * clearOffLine at 2 s means the bar never appears. The delayed task also gives up if the
     * activity is finishing by then.
     */
    fun showOffLine(onClickListener: View.OnClickListener, text: String) {
        if (isNoUseShowOffLine) {
            return
        }
        clearOffLine()
        showOffLineRunnable = Runnable {
            try {
                if (isFinishing) {
                    return@Runnable
                }
                lx_view = TextView(this).apply {
                    setOnClickListener(onClickListener)
                }
                lx_view?.text = text
                lx_view?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                lx_view?.textAlignment = View.TEXT_ALIGNMENT_CENTER
                lx_view?.setTextColor(toColor(R.color.white))
                lx_view?.gravity = Gravity.CENTER
                lx_view?.setBackgroundColor(toColor(R.color.color_f7b500))
                // Full width (-1) and the dp30 dimension tall, pushed below the status bar by its
                // measured height.
                val layoutParams = FrameLayout.LayoutParams(-1, R.dimen.dp30.toDimen().toInt());
                layoutParams.topMargin = ScreenUtil.getStatusBarHeight(this)
                lx_view?.layoutParams = layoutParams
                (window.decorView as FrameLayout).addView(lx_view);
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        showOffLineRunnable?.run { HandlerPool.postDelayed(3000, this) }
    }

    /**
     * P2PChatActivity bypasses the keyboard logic entirely. For other activities, only ACTION_DOWN
     * is inspected. A focused ivEmoji view gets no extra handling, and otherwise KeyBoardUtil
     * decides whether to hide the keyboard. Every branch still passes the event to super. Any
     * throw is logged and reported as not consumed (false).
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            if (this is P2PChatActivity) {
                super.dispatchTouchEvent(ev)
            } else {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    val v = currentFocus
                    if (v != null && v.id == com.cuechat.voice.group.R.id.ivEmoji) { //如果是 表情按钮 不做处理了
                        super.dispatchTouchEvent(ev)
                    } else if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {
                        KeyBoardUtil.HideKeyboard(v)
                        super.dispatchTouchEvent(ev)
                    } else {
                        super.dispatchTouchEvent(ev)
                    }
                } else {
                    super.dispatchTouchEvent(ev)
                }
            }
        } catch (e: Throwable) {
            LogUtil.e("cue", "BaseActivity.dispatchTouchEvent 164 : " + e.message)
            false
        }
    }

    /**
     * Cancels the pending offline task and detaches the bar from whatever parent it has, leaving
     * both fields null. Safe to call when nothing is shown.
     */
    fun clearOffLine() {
        try {
            HandlerPool.removeAt(showOffLineRunnable)
            showOffLineRunnable = null
            if (lx_view != null) {
                if (lx_view!!.parent != null) {
                    (lx_view!!.parent as android.view.ViewGroup).removeView(lx_view)
                }
                lx_view = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When true (the default), ShapeAndSelectUtil.init runs in onCreate before super.onCreate.
     */
    protected open fun isUseShapeAndSelectInXml(): Boolean {
        return true;
    }

    /**
     * When true (the default), the activity is locked to portrait at the start of onCreate.
     */
    protected open fun useSetScreenPortrait(): Boolean {
        return true
    }

    /**
     * Orientation, ShapeAndSelectUtil and theme are set before super.onCreate; the theme has to be
     * in place before views are created. Registration with AppManager, creation of mainScope and
     * layout inflation follow. The SocketEvent subscription is made in every case, and monCreate
     * runs last so subclasses see a fully set-up activity.
     */
    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            if (useSetScreenPortrait()) {
                try {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } catch (e: Exception) {
                    e.fillInStackTrace()
                }
            }
            if (isUseShapeAndSelectInXml()) {
                ShapeAndSelectUtil.init(this)
            }
            if (isUseDefaultTheme()) {
                setTheme(R.style.MyFullScreen)
            }
            super.onCreate(savedInstanceState)
            AppManager.getAppManager().addActivity(this@BaseActivity)
            mainScope = createMainScope()
            // A layout id of 0 means the subclass builds its own content. In that case there is no
            // ivBack binding and no AllGg subscription.
            if (getLayoutId() != 0) {
                setContentView(getLayoutId())
                // Any view with id ivBack in the layout closes the activity, so subclasses get
                // back buttons without wiring them.
                findViewById<View>(com.cuechat.voice.group.R.id.ivBack)?.setOnClickListener {
                    finish()
                }
                initAllGgBus()
            }
            // The disposable goes through add(), so the subscription ends in onDestroy. Events
            // whose code is 326 or -326 (compared by absolute value) are parsed into a
            // TurnNotification and shown.
            RxBus2.getInstance().toObservable(SocketEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SocketEvent> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: SocketEvent) {
                        try {
                            if (Math.abs(t.code) == 326) {
                                showTurnNotification(t.json!!.toJavaObject(TurnNotification::class.java))
                            }
                        } catch (e: Throwable) {
                            // Errors inside onNext are caught and passed to onError by hand. They
                            // are only posted to CrashReport, and the stream keeps delivering
                            // later events.
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {
                    }
                })
            monCreate(savedInstanceState)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * A bean is shown only while isShowing. In a force-login channel it is also dropped when
     * UserManager exists and the user is not logged in. One AllGgView is created and reused for
     * every later bean.
     */
    private fun initAllGgBus() {
        add(RxBus2.getInstance().toObservable(AllGgAnimBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bean ->
                if (isShowing) {
                    if (AppUtil.isForceLoginChannel()) {
                        val userManager = UserManager.getInstance()
                        if (userManager != null && !userManager.isLogin) {
                            return@subscribe
                        }
                    }
                    if (allGgView == null) {
                        allGgView = AllGgView(this)
                    }
                    allGgView?.setData(bean)
                }
            })
    }

    protected abstract fun getLayoutId(): Int;

    /**
     * Resolved on first access and then cached. When the content frame holds exactly one child,
     * that child (normally the inflated layout root) is returned; otherwise the frame itself.
     * Reading it before setContentView caches the frame.
     */
    val rootView: View by lazy {
        (window.decorView.findViewById<ContentFrameLayout>(android.R.id.content)).let {
            if (it.childCount == 1) it.getChildAt(0)
            else it
        }
    }

    /**
     * Starts as this activity; it is a var, so a subclass may reassign it.
     */
    var mContext: Context = this

    /**
     * Created and attached to this activity on first use, which is normally the first
     * showCustomToast call.
     */
    val customToast by lazy { CustomToast(this).addIntoActivity(this) }

    protected open fun monCreate(savedInstanceState: Bundle?) = Unit

    /**
     * The platform handles the result first, then PermissionsUtil gets the same arguments.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            PermissionsUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * Set by onFinish. It prevents a second onFinish, makes showNetInfo skip this activity, and
     * stops the turn-notification end handler from touching views.
     */
    var isOnFinish: Boolean = false

    /**
     * onFinish runs before super.finish, so listeners fire while the activity is still intact. The
     * later onDestroy sees isOnFinish and does not repeat them.
     */
    override fun finish() {
        try {
            if (!isOnFinish) onFinish()
            allGgView?.clearAnim()
            super.finish()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * Overrides should call super. Without it isOnFinish stays false, onDestroy calls this again,
     * and the listeners and mainScope cancellation never run.
     */
    open fun onFinish() {
        isOnFinish = true
        finishListenerList.forEach { it.invoke() }
        finishListenerList.clear()
        mainScope.cancel()
    }

    /**
     * Inflated once without a parent and reused. A click marks every activity's bar as connecting.
     * If a stored user exists but is not logged in, a login is started and the socket check is
     * skipped; otherwise the socket connection is checked.
     */
    val netInfoView: View by lazy {
        LayoutInflater.from(this)
            .inflate(R.layout.net_info_layout, null).also {
                it.setOnClickListener {
                    showNetInfo(true, 2)
                    if (UserManager.getInstance().hasUser()) {
                        if (!UserManager.getInstance().isLogin) {
                            UserManager.getInstance().login()
                            return@setOnClickListener
                        }
                    }
                    SocketManage.getSocket().checkConnect()
                }
            }
    }

    /**
     * When true (the default), MyFullScreen is applied before super.onCreate.
     */
    protected open fun isUseDefaultTheme(): Boolean {
        return true
    }

    /**
     * If the forEachFragment check returns true, meaning some alive NewBaseFragment's
     * onMyBackPressed consumed the press, nothing else runs. Otherwise monBackPressed decides.
     */
    @Deprecated("如无必要,请勿重写,请使用monXxx方法")
    override fun onBackPressed() {
        try {
            if (forEachFragment {
                    it is NewBaseFragment && it.isAlive() && it.onMyBackPressed(this@BaseActivity)
                }) return
            monBackPressed()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * Defaults to the platform behaviour. An override that never calls onSuperBackPressed keeps
     * the activity from closing on back.
     */
    open fun monBackPressed() {
        onSuperBackPressed()
    }

    open fun onSuperBackPressed() {
        super.onBackPressed()
    }

    /**
     * Default does nothing; subclasses that show a message count override it.
     */
    open fun updateMsgShowNum(showNum: Int) = Unit

    /**
     * 上传截图
     */
    open fun reportPhotoToService(report_id: String?) {
        // Nothing is captured once the activity is finishing. Otherwise the decor view is rendered
        // to a bitmap and uploaded.
        if (isFinishing) return
        // Kept in a field: CallBackTask holds listeners weakly, so a GC during the upload lost the answer.
        PostRequest.uploadBitmap(window.decorView.toBitmap(), object : PostRequest.onCallbackListener {
            // Only a BaseBean whose result is an UpLoadPhotoBean leads to the report call.
            // report_id is parsed as a Long: "42" becomes 42L, while null or a non-numeric value
            // such as "abc" becomes 0L.
            override fun onResponse(type: ResponseType.type?, s: String?, rCallback: RCallback?) {
                val bean = rCallback as BaseBean<*>?
                if (bean != null) {
                    val result = bean.result as UpLoadPhotoBean?
                    if (result != null) {
                        PostRequest.reportScreenshot(
                            "",
                            report_id?.toLongOrNull() ?: 0L,
                            result.id
                        )
                    }
                }
            }
        }.also { screenshotListener = it })
    }

    /**
     * Holds the listener from the latest upload; each call replaces it.
     */
    private var screenshotListener: PostRequest.onCallbackListener? = null

    /**
     * Only notifications from the "no-reply" account are handled. The content string is matched by
     * substring to choose the bean type, and content that matches neither branch is ignored.
     */
    open fun showCustomNotification(message: CustomNotification) {
        if (message.fromAccount == "no-reply") {
            var content = message.content
            MatchLog.d(TAG, "收到通知: content：" + content)
            when {
                content.contains("apply") -> {
                    // A null parse result stops processing. A user already present in the barrage
                    // widget is not added a second time.
                    val bean: ApplyNotificationBean? =
                        Gson().fromJson(content, ApplyNotificationBean::class.java)
                    if (bean == null) {
                        return
                    }
                    //防止重复添加请求
                    if (!YxUtil.getInstance().isHaveBarrage(bean.user.id)) {
                        YxUtil.getInstance().getiBarrageWidget()?.add(bean)
                    }
                }
                content.contains("cancelApply") -> {
                    val bean: CancelApplyNotificationBean? =
                        Gson().fromJson(content, CancelApplyNotificationBean::class.java)
                    if (bean != null) {
                        val userId = bean.user_id
                        YxUtil.getInstance().getiBarrageWidget()?.delete(userId)
                    }
                }
            }
        }
    }

    @JvmOverloads
    fun showCustomToast(str: String, imaRes: Int = 0) {
        customToast.show(str, imaRes)
    }

    /**
     * Pending task that shows the network bar; a new show or a hide cancels it.
     */
    var netViewRunnable: Runnable? = null

    /**
     * Work is posted through HandlerPool and abandoned if the window's content view is missing or
     * not a FrameLayout. Show cancels any pending task and schedules a new one for 3000 ms later,
     * which attaches netInfoView once and sets its text. Hide cancels the pending task and
     * detaches the view. For example, show followed by hide within 3 s never displays the bar.
     */
    fun showNetView(show: Boolean, info: CharSequence?) {
        HandlerPool.post {
            try {
                if (window == null ||
                    window.decorView == null ||
                    window.decorView.findViewById<View>(android.R.id.content) == null ||
                    window.decorView.findViewById<View>(android.R.id.content) !is FrameLayout
                ) {
                    return@post
                }
                if (show) {
                    netViewRunnable?.run { HandlerPool.removeAt(this) }
                    netViewRunnable = Runnable {
                        if (isFinishing) {
                            return@Runnable
                        }
                        // The view is attached only once; a repeat show just updates the text.
                        if (!ViewCompat.isAttachedToWindow(netInfoView)) {
                            val content = (window.decorView.findViewById(android.R.id.content) as FrameLayout)
                            val flp = FrameLayout.LayoutParams(-1, -2)
                            val statusBarHeight = window?.decorView?.findViewById<View>(android.R.id.statusBarBackground)?.height ?: 0
                            // When no status bar background is found, or its height is 0, the top
                            // margin is 30 dp; otherwise it is 5 dp.
                            flp.setMargins(0, (if (statusBarHeight == 0) 30 else 5).dp.toInt(), 0, 0)
                            content.addView(netInfoView, flp)
                        }
                        val netInfoText = netInfoView.findViewById<TextView>(R.id.netInfo)
                        netInfoText.text = info
                    }
                    netViewRunnable?.run {
                        HandlerPool.postDelayed(3000, this)
                    }
                } else {
                    HandlerPool.removeAt(netViewRunnable)
                    netViewRunnable = null
                    if (ViewCompat.isAttachedToWindow(netInfoView)) {
                        (window.decorView.findViewById(android.R.id.content) as FrameLayout).removeView(netInfoView)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * One inflated view per activity, reused for every turn notification.
     */
    val turnNotificationView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.turn_all_notification, null)
    }

    /**
     * Runs on the main thread and does nothing while a notification is still attached, so a
     * notification arriving then is dropped. AllEventViewQueue is flagged as showing until the
     * animation ends. The view starts one content-width to the right and slides in over 1000 ms,
     * then waits 4000 ms and slides out left over 1000 ms. With a content width of 1080 px,
     * translationX goes 1080 to 0, holds, then 0 to -1080: about 6 s in all.
     */
    internal fun showTurnNotification(data: TurnNotification) {
        main {
            if (window == null ||
                window.decorView == null ||
                window.decorView.findViewById<FrameLayout>(android.R.id.content) == null ||
                window.decorView.findViewById<View>(android.R.id.content) !is FrameLayout
            ) {
                return@main
            }
            if (!ViewCompat.isAttachedToWindow(turnNotificationView)) {
                AllEventViewQueue.setHaveShow(true)
                val content = (window.decorView.findViewById(android.R.id.content) as FrameLayout)
                val flp = FrameLayout.LayoutParams(-1, -2)
                val statusBarHeight = window?.decorView?.findViewById<View>(android.R.id.statusBarBackground)?.height ?: 0
                // 9 dp side margins and a 50 dp height. The top margin is 65 dp when no status bar
                // background height is found, else 35 dp.
                flp.setMargins(9.dp.toInt(), (if (statusBarHeight == 0) 65 else 35).dp.toInt(), 9.dp.toInt(), 0)
                flp.height = 50.dp.toInt()
                content.addView(turnNotificationView, flp)
                turnNotificationView.translationX = content.width.toFloat()
                var animatorRight = ObjectAnimator.ofFloat(turnNotificationView, "translationX", content.width.toFloat(), 0F).apply {
                    duration = 1000
                }
                var animatorLeft = ObjectAnimator.ofFloat(turnNotificationView, "translationX", 0F, -content.width.toFloat()).apply {
                    duration = 1000
                    startDelay = 4000
                }
                AnimatorSet().apply {
                    playSequentially(animatorRight, animatorLeft)
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(p0: Animator) {

                        }

                        // If the activity has finished, only the queue flag is reset. Otherwise
                        // the view is removed from content before the flag is cleared, so the next
                        // notification can attach it again.
                        override fun onAnimationEnd(p0: Animator) {
                            if (isOnFinish) {
                                AllEventViewQueue.setHaveShow(false)
                                return
                            }
                            if (ViewCompat.isAttachedToWindow(turnNotificationView)) {
                                content.removeView(turnNotificationView)
                            }
                            AllEventViewQueue.setHaveShow(false)
                        }

                        override fun onAnimationCancel(p0: Animator) {
                        }

                        override fun onAnimationStart(p0: Animator) {

                        }
                    })
                }.start()
                // These lookups go through the activity's findViewById. They find the
                // notification's children because the view was added to content above.
                val tvTempNotification = findViewById<TextView>(R.id.temp_notification)
                tvTempNotification.maxWidth = 150.dp.toInt()
                data.run {
                    findViewById<ImageView>(R.id.avatar_notification).background =
                        ShapeDrawable(OvalShape()).apply {
                            paint.color = Color.parseColor("#FFD642")
                        }
                    Glide.with(this@BaseActivity)
                        .load(head)
                        .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
                        .circleCrop()
                        .into(findViewById<ImageView>(R.id.avatar_notification))
                    findViewById<TextView>(R.id.nickName_notification).text = name
                    findViewById<TextView>(R.id.jbValue_notification).text = winCoin.toString()

                    val tiv1 = findViewById<ImageView>(R.id.tiv1_notification)
                    val tiv2 = findViewById<ImageView>(R.id.tiv2_notification)
                    val tiv3 = findViewById<ImageView>(R.id.tiv3_notification)

                    //是否vip
                    val vipIconResId =
                        if (vip) {
                            // Icons exist for viplvl 1 to 5 only. A non-VIP user, or any other
                            // level, gets 0, which hides tiv1.
                            when (viplvl) {
                                1 -> R.mipmap.img_vip1
                                2 -> R.mipmap.img_vip22
                                3 -> R.mipmap.img_vip3
                                4 -> R.mipmap.img_vip4
                                5 -> R.mipmap.img_vip5
                                else -> 0
                            }
                        } else
                            0

                    if (vipIconResId > 0) {
                        tiv1?.visibility = View.VISIBLE
                        tiv1?.setImageResource(vipIconResId)
                    } else {
                        tiv1?.visibility = View.GONE
                    }
                    val coinLevel = UserInfoView.getCoinLevelIcon(coinlv)
                    val charmLevel = UserInfoView.getCharmLevelIcon(charmlv)

                    // A level with an icon shows both the icon and the level number, with a
                    // background built from bgc. If setting that text or background throws, the
                    // error is reported and the views stay visible. A level without an icon hides
                    // both views.
                    if (coinLevel?.icon != null) {
                        tiv2?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ttv2_notification)?.visibility = View.VISIBLE
                        tiv2.loadUrlNew(coinLevel.icon.small_url)
                        try {
                            findViewById<TextView>(R.id.ttv2_notification)?.text = coinlv.toString() + ""
                            findViewById<TextView>(R.id.ttv2_notification)?.setBackgroundEx("#" + coinLevel.bgc + "-1")
                        } catch (e: Throwable) {
                            CrashReport.postCatchedException(e)
                        }
                    } else {
                        tiv2?.visibility = View.GONE
                        findViewById<TextView>(R.id.ttv2_notification)?.visibility = View.GONE
                    }
                    if (charmLevel?.icon != null) {
                        tiv3?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ttv3_notification)?.visibility = View.VISIBLE
                        tiv3.loadUrlNew(charmLevel.icon.small_url)
                        try {
                            findViewById<TextView>(R.id.ttv3_notification)?.text = charmlv.toString() + ""
                            findViewById<TextView>(R.id.ttv3_notification)?.setBackgroundEx("#" + charmLevel.bgc + "-1")
                        } catch (e: Throwable) {
                            CrashReport.postCatchedException(e)
                        }
                    } else {
                        tiv3?.visibility = View.GONE
                        findViewById<TextView>(R.id.ttv3_notification)?.visibility = View.GONE
                    }
                }
                // Rebound on each shown notification, so it always uses the latest data. A null
                // view is reported but does not stop the click. A click while already in
                // data.room_id does nothing; otherwise that room is entered.
                turnNotificationView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        val chatRoomInfo = RoomInfoManager.getInstance()?.getChatRoomInfo()
                        if (chatRoomInfo != null && chatRoomInfo.roomid == data.room_id) {
                            return
                        }
                        RoomUtils.enterRoom(this@BaseActivity, data.room_id)
                    }
                })
            }
        }
    }

    /**
     * Builds a fresh Intent, lets the caller fill it, and sets RESULT_OK. The activity is not
     * finished here.
     */
    fun setOkResult(init: (Intent) -> Unit = {}) {
        val intent = Intent()
        init(intent)
        setResult(Activity.RESULT_OK, intent)
    }

    interface EvaluationAlertDialogListener {
        fun action(isOk: Boolean)
    }

    private var evaluationAlertDialog: EvaluationAlertDialog? = null

    /**
     * Default null; subclasses tied to a chat return its id.
     */
    open fun getChatId(): String? {
        return null
    }

    /**
     * Default ignores incoming messages; subclasses override to react.
     */
    open fun incomingMessage(messages: MutableList<IMMessage>) {

    }

    /**
     * Default ignores online-status events; subclasses override to react.
     */
    open fun onlineEventChanged(statusMap: List<Event>) {

    }
}
