/*
 * Handles joining and leaving an audio room across the app server, the NetEase chat room SDK and
 * an audio engine that subclasses supply through enterAudioRoom and releaseRtc. Entry runs as a
 * small state machine: enterRoom keeps an RxJava emitter in event, and each step pushes the next
 * state number into it, so a guest logs in first, then the audio step runs, then the chat room,
 * then the room server. Failures go to notifyEnterRoomResult with a negative code, and success
 * goes to enterRoomListener. Every exit path ends in notifyLeaveRoomResult with a code. Room data
 * and most subscriptions are held by RoomInfoManager.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import android.util.Pair
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.Guest
import com.zalrorel.winkchat.view.audio.room.model.RoomData
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

/**
 * 直播间登录管理类
 */
abstract class BaseRoomEnterAndExitManager {

    /**
     * Set only after the chat room entry succeeds, so a later failure knows it must also exit the
     * chat room.
     */
    protected var isComeChatRoom = false
    protected var isComeAudioRoom = false
    /**
     * Passed to the server on room entry and reset to 0 in destroy.
     */
    protected var agoraUid: Int = 0
    /**
     * The entry emitter from enterRoom. It never completes, so callbacks reuse it to move to the
     * next state. It is protected, so subclasses can push states as well; states 3 and 4 are never
     * pushed in this class.
     */
    protected var event: ObservableEmitter<Int>? = null

    /**
     * 注册房间被kick监听
     */
    private val kick = Observer { _: ChatRoomKickOutEvent? ->
        LogUtil.e("RoomEnterAndExitManager", "房主关闭房间");
        // Leave code 1 marks a kick. Other codes in this class are 0 for a normal leave or close,
        // 2 for killMe and -1 for a failed server leave.
        notifyLeaveRoomResult(1, null)
    }

    /**
     * Holds the guest account after the guest logs in to the chat SDK; it is written but never
     * read here.
     */
    private var guestData: Guest? = null
    /**
     * Created lazily on the first registration and set back to null by destroy. A copy-on-write
     * list iterates over a snapshot, so listeners can be removed while the list is being walked.
     */
    protected var leaveRoomListeners: CopyOnWriteArrayList<LeaveRoomListener>? = null

    /**
     * Called only on success, with code 0, from enterSuccess; failures go through
     * notifyEnterRoomResult instead.
     */
    var enterRoomListener: EnterRoomListener? = null

    /**
     * 注册退出监听接口
     *
     * @param leaveRoomListener 退出监听
     */
    fun registerLeaveRoomListener(leaveRoomListener: LeaveRoomListener) {
        if (leaveRoomListeners == null) {
            leaveRoomListeners = CopyOnWriteArrayList()
        }
        leaveRoomListeners?.add(leaveRoomListener)
    }

    /**
     * 取消注册退出监听接口
     *
     * @param leaveRoomListener
     */
    fun unregisterLeaveRoomListener(leaveRoomListener: LeaveRoomListener) {
        leaveRoomListeners?.remove(leaveRoomListener)
    }


    abstract fun enterAudioRoom()

    abstract fun releaseRtc()

    abstract fun notifyLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?)

    /**
     * 进入房间监听处理
     *
     * @param code
     * @param cause
     */
    open fun notifyEnterRoomResult(code: Int, cause: String) {
        // Negative codes are failures: -1 is a general failure, -2 means the user was blocked and
        // -3 means the room no longer exists. The base class does nothing for 0 or positive codes.
        if (code < 0) {
            // Only a missing room (-3) broadcasts CloseRoomEvent with the current room id.
            if (code == -3) {
                if (RoomInfoManager.getInstance() != null) {
                    val roomId = RoomInfoManager.getInstance().chatRoomInfo.roomid
                    RxBus2.getInstance().post(CloseRoomEvent(roomId!!))
                }
            }
            // Undoes a chat room join that succeeded before a later step failed.
            if (isComeChatRoom) {
                if (RoomInfoManager.getInstance() != null) {
                    NIMClient.getService(ChatRoomService::class.java)
                        .exitChatRoom("" + RoomInfoManager.getInstance().chatRoomInfo.roomid)
                }
            }
        }
    }

    /**
     * 进入房间 state判断
     */
    fun enterRoom() {
        // The subscription goes to RoomInfoManager, and the emitter stays alive for later onNext
        // calls. Because of observeOn, every state change is handled on the main thread, whichever
        // thread emits it.
        RoomInfoManager.getInstance().add(
            Observable.create(ObservableOnSubscribe<Int> { emitter ->
                event = emitter
                // A logged-in user skips guest login and goes straight to the audio step. For
                // example, a guest runs state 1, then 2 after guestLogin, and a member starts at
                // 2.
                if (UserManager.getInstance().isLogin) {
                    event?.onNext(2)
                } else {
                    event?.onNext(1)
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { state ->
                when (state) {
                    1 -> guestLogin()
                    2 -> enterAudioRoom()
                    3 -> knock()
                    4 -> enterChatRoom()
                    5 -> enterServerRoom(false)
                }
            })
        )
    }

    /**
     * 敲门 请求入场
     */
    private fun knock() {
        // Asks the server for permission to enter. true moves on to state 2, and false counts as a
        // general failure.
        iPost.knock(RoomInfoManager.getInstance().chatRoomInfo.roomid.toString())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(RoomInfoManager.getInstance()) {
                override fun onSuccess(t: Boolean) {
                    if (t) {
                        event?.onNext(2)
                    } else {
                        notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText())
                    }
                }

                override fun onError(code: Int, throwable: Throwable): Boolean {
                    super.onError(code, throwable)
                    // The server reports a missing room through the error message text, so both
                    // spellings map to code -3.
                    if ("ROOM_INVALID" == throwable.message || "ROOMID_INVALID" == throwable.message) {
                        // 加入房间失败,房间不存在
                        notifyEnterRoomResult(
                            -3,
                            SampleApplicationLike.getApp().getString(R.string.Live_LivingRoomClosed)
                        )
                    } else {
                        notifyEnterRoomResult(
                            -1,
                            SampleApplicationLike.getApp().getString(R.string.Live_Enterfailed)
                        )
                    }
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * 登录聊天室
     */
    private fun enterChatRoom() {
        val roomId = RoomInfoManager.getInstance().chatRoomInfo.roomid.toString()
        val data = EnterChatRoomData(roomId)
        // Only logged-in users get a nickname, an avatar and an extension. Otherwise the chat room
        // is entered with the room id alone.
        if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
            //只允许登录状态 填入用户信息
            val userInfo = UserManager.getInstance().userInfo
            val gson = Gson()
            // A Gson round trip builds a separate UserInfo. Nulling its tags and gift history then
            // leaves out those fields from the JSON sent as the extension, while UserManager's
            // object keeps them.
            val uInfo = gson.fromJson(gson.toJson(userInfo), UserInfo::class.java)
            uInfo.tags = null
            uInfo.gift_history = null
            data.avatar = uInfo.photo.small_url
            data.nick = uInfo.name
            val extension = HashMap<String, Any>()
            extension["userInfo"] = gson.toJson(uInfo)
            data.extension = extension
        }
        NIMClient.getService(ChatRoomService::class.java)
            .enterChatRoom(data)
            .setCallback(object : RequestCallback<Any?> {
                override fun onSuccess(param: Any?) {
                    isComeChatRoom = true
                    // State 5 runs enterServerRoom(false), so the room server step always comes
                    // after a successful chat room join.
                    event?.onNext(5)
                }

                override fun onFailed(code: Int) {
                    // The SDK's 404 is treated as the room being gone (-3). Any other failure code
                    // or exception is a general failure.
                    if (code == 404) {
                        notifyEnterRoomResult(
                            -3,
                            SampleApplicationLike.getApp().getString(R.string.Live_LivingRoomClosed)
                        )
                    } else {
                        notifyEnterRoomResult(
                            -1,
                            SampleApplicationLike.getApp().getString(R.string.Live_Enterfailed)
                        )
                    }
                }

                override fun onException(exception: Throwable) {
                    notifyEnterRoomResult(
                            -1,
                            SampleApplicationLike.getApp().getString(R.string.Live_Enterfailed)
                    )
                }
            })
    }

    /**
     * 房间服务器登录
     *
     * @param recovery true 断网恢复 false 正常进入房间
     */
    fun enterServerRoom(recovery: Boolean) {
        // Sends the room id, the recovery flag, the password from BaseAudioRoomActivity and
        // agoraUid. The returned RoomData goes to enterSuccess.
        iPost.getRoomEnterData(
            RoomInfoManager.getInstance().chatRoomInfo.roomid.toString(),
            recovery, BaseAudioRoomActivity.roomPwd, agoraUid
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<RoomData>(RoomInfoManager.getInstance()) {
                override fun onSuccess(t: RoomData) {
                    LogUtil.e("enter_custom_id", t.seq.toString())
                    enterSuccess(recovery, t)
                }

                override fun onError(code: Int, throwable: Throwable): Boolean {
                    super.onError(code, throwable)
                    // For HTTP 400 the message decides the code: BLOCKED gives -2 (kicked), the
                    // room-invalid messages give -3, PASSWORD_INVALID gives -1 with the
                    // encrypted-room text, and anything else gives -1 with a failed room-info
                    // message.
                    if (code == 400) {
                        if ("BLOCKED" == throwable.message) {
                            notifyEnterRoomResult(
                                    -2,
                                    SampleApplicationLike.getApp().getString(R.string.Live_BeKickedOut)
                            )
                        } else if ("ROOM_INVALID" == throwable.message || "ROOMID_INVALID" == throwable.message) {
                            notifyEnterRoomResult(
                                    -3,
                                    SampleApplicationLike.getApp().getString(R.string.Live_LivingRoomClosed)
                            )
                        }  else if ("PASSWORD_INVALID" == throwable.message) {
                            notifyEnterRoomResult(
                                    -1,
                                    "房间已加密"
                            )
                        } else {
                            notifyEnterRoomResult(-1, R.string.Live_GetRoomInfoFailed.toText())
                        }
                    } else if (code == 666){
                        notifyEnterRoomResult(
                                -1,
                                "房间已加密"
                                )
                    } else {
                        notifyEnterRoomResult(-1, R.string.Live_GetRoomInfoFailed.toText())
                    }
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * 游客登录 获取tokenid  并且登录
     */
    private fun guestLogin() {
        // The map step stays on the io scheduler because syncRequest blocks the thread until the
        // SDK login returns. Only the final result is switched to the main thread.
        RoomInfoManager.getInstance().add(
            iPost.getGuestInfo().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map { it ->
                    val guest = it.result
                    // A failed response and a missing guest both stop the chain here and go to the
                    // error handler below.
                    if (!it.ok || guest == null) {
                        throw Exception("获取账号信息失败")
                    }

                    val login = NIMClient.syncRequest(
                        NIMClient.getService(AuthService::class.java).login(
                            LoginInfo(guest.id, guest.token)
                        )
                    )
                    // The SDK reports success as code 200; any other code ends the guest entry.
                    if (login.code != 200) {
                        throw Exception("云信登录失败")
                    }
                    it.result
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                    guestData = data
                    // After guest login the flow rejoins the member path at state 2.
                    event?.onNext(2)
                }, { error: Throwable ->
                    val msg = error.message
                    // The two exceptions thrown above both contain this marker and are reported as
                    // entry failures with their message. Any other error, such as a network one,
                    // also goes to the crash report and is reported as a failed entry.
                    if (msg != null && msg.contains("失败")) {
                        notifyEnterRoomResult(-1, msg)
                    } else {
                        CrashReport.postCatchedException(error)
                        notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText())
                    }
                })
        )
    }

    /**
     * 退出房间
     */
    fun exitRoom(forceCloseRoom: Boolean = false) {
        // Only the owner asking for a forced close shuts the whole room. Everyone else just
        // leaves.
        if (RoomInfoManager.getInstance().userStyle === RoomUserStyle.OWNER && forceCloseRoom) {
            closeRoom(forceCloseRoom)
        } else {
            if (UserManager.getInstance().loginState === UserManager.LoginState.LOGINED) {
                leaveRoom()
            } else {
                // A user who is not logged in has no server session to end, so the leave is
                // reported as successful right away.
                notifyLeaveRoomResult(0, null)
            }
        }
    }

    /**
     * 将自己踢出房间
     */
    fun killMe(delay: Long = 0) {
        // Delay is in milliseconds; 0 reports leave code 2 at once. Otherwise a timer fires once
        // on the main thread, and timer errors are ignored.
        if (delay == 0L) {
            notifyLeaveRoomResult(code = 2, data = null)
        } else{
            RoomInfoManager.getInstance().add(
                Observable.timer(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({ notifyLeaveRoomResult(code = 2, data = null) }, { throwable: Throwable? ->})
            )
        }
    }

    /**
     * 主播关闭房间
     *
     * @param forceCloseRoom
     */
    fun closeRoom(forceCloseRoom: Boolean) {
        // 连麦状态和房主身份只被读取，结果不影响关闭流程
        MicrListManager.linkState
        RoomInfoManager.getInstance().userStyle
        // Both outcomes report leave code 0. The pair carries either the returned Balance or the
        // error, so the close always proceeds on the client.
        iPost.closeRoom(RoomInfoManager.getInstance()?.chatRoomInfo?.roomid.toString())
            .subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Balance>(RoomInfoManager.getInstance()) {
                override fun onSuccess(t: Balance) {
                    notifyLeaveRoomResult(0, Pair(t, null))
                }

                override fun onError(code: Int, throwable: Throwable): Boolean {
                    super.onError(code, throwable)
                    notifyLeaveRoomResult(0, Pair(null, throwable))
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * 房间服务器退出房间
     */
    fun leaveRoom() {
        // 连麦状态和房主身份只被读取，结果不影响退出流程
        MicrListManager.linkState
        RoomInfoManager.getInstance().userStyle

        iPost.leaveRoom(RoomInfoManager.getInstance()?.chatRoomInfo?.roomid.toString())
            .subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(RoomInfoManager.getInstance()) {
                override fun onSuccess(t: Boolean) {
                    notifyLeaveRoomResult(0, null)
                }

                override fun onError(code: Int, throwable: Throwable): Boolean {
                    super.onError(code, throwable)
                    // An error code of -3 counts as a successful leave. Other errors report -1
                    // together with the throwable.
                    if (code == -3) {
                        //退出成功
                        notifyLeaveRoomResult(0, null)
                    } else {
                        notifyLeaveRoomResult(-1, Pair(null, throwable))
                    }
                    return true
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * 销毁直播间信息 以及相关资源回收
     */
    open fun destroy() {
        // Order matters: the kick observer is removed first, then subclasses release audio. Once
        // the listener list is set to null, a later registerLeaveRoomListener creates a fresh one.
        agoraUid = 0

        register(false)
        releaseRtc()

        leaveRoomListeners?.clear()
        leaveRoomListeners = null
    }

    /**
     * 进入房间后 的一起处理
     *
     * @param recovery true 断网恢复 false 正常进入房间
     * @param roomData
     */
    open fun enterSuccess(recovery: Boolean, roomData: RoomData) {
        //注册 被主播踢出房间
        if (!recovery) {
            // On recovery the kick observer is still registered from the first entry, so it is not
            // registered again.
            register(true)
        }

        // RoomInfoManager receives the room data before the listener is told of success;
        // setEnterRoomSuccess runs only after the callback returns.
        RoomInfoManager.getInstance().enterRoomSuccess(recovery, roomData)
        //回调
        enterRoomListener?.onEnterRoomResult(0, null)
        RoomInfoManager.getInstance().setEnterRoomSuccess()
    }

    /**
     * 是否注册 受主播踢出房间监听
     *
     * @param register
     */
    private fun register(register: Boolean) {
        //房主本人不监听被踢事件
        if (UserManager.getInstance().isMe(RoomInfoManager.getInstance().chatRoomInfo.user?.id)) {
            // The same check applies to registering and unregistering, so for the owner nothing is
            // ever added or removed.
            return
        }
        // The same kick instance is passed each time, so true and false add and remove one
        // observer.
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeKickOutEvent(
            kick, register
        )
    }

    companion object {
        /**
         * 根据 是否使用声网服务 返回对应的管理类
         *
         * @param useAgora 是否使用声网
         * @return 管理类
         */
        @JvmStatic
        fun getManager(useAgora: Boolean): BaseRoomEnterAndExitManager {
            // false returns the NetEase-based singleton and true returns the Agora-based one, each
            // logging which SDK was picked.
            return if (!useAgora) {
                "使用云信SDK进入直播间".e(this)
                RoomEnterAndExitManager.getInstance()
            } else {
                "使用声网SDK进入直播间".e(this)
                RoomEnterAndExitManagerForAgora.getInstance()
            }
        }
    }
}
