/*
 * Joins and leaves the audio side of a room through an Agora RTC engine. enterAudioRoom() creates
 * the engine, fetches a channel token for the current room id and joins with the user id as
 * account. eventHandler marks isComeAudioRoom on success and handles token expiry by renewing or
 * rejoining. Failures go through notifyEnterRoomResult(), which leaves a joined channel first.
 * notifyLeaveRoomResult() tears down the chat room, the channel and RoomInfoManager.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import android.util.Pair
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.UserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RoomEnterAndExitManagerForAgora : BaseRoomEnterAndExitManager() {

    private val tag = com.zalrorel.winkchat.view.audio.room.manager.RoomEnterAndExitManagerForAgora::class.java.simpleName
    private var rtcEngine: RtcEngine? = null
    override fun enterAudioRoom() {
        rtcEngine = createAgoraRtc()
        // A null engine is reported as enter failure -1 before any token request is made.
        if (rtcEngine == null) {
            notifyEnterRoomResult(-1, "引擎初始化失败")
            return
        }
        getIPost().getAgoraToken(RoomInfoManager.getInstance().chatRoomInfo.roomid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<String>(RoomInfoManager.getInstance()) {
                override fun onSuccess(result: String) {
                    // Joining is asynchronous: success arrives later in onJoinChannelSuccess, not
                    // here.
                    rtcEngine?.joinChannelWithUserAccount(result, RoomInfoManager.getInstance().chatRoomInfo.roomid.toString(), UserManager.getInstance().userId)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    notifyEnterRoomResult(-1, "获取token失败")
                    return true
                }
            })
    }

    override fun notifyEnterRoomResult(code: Int, cause: String) {
        super.notifyEnterRoomResult(code, cause)
        // Any result, whatever its code, leaves an already joined channel and clears the flag
        // before the listener is told.
        if (isComeAudioRoom) {
            rtcEngine?.leaveChannel()
            isComeAudioRoom = false
        }
        enterRoomListener?.onEnterRoomResult(code, cause)
    }

    fun getInstance(): BaseRoomEnterAndExitManager {
        return this
    }

    override fun releaseRtc() {
        // Only leaves a joined channel, while rtcEngine stays set for a later join.
        if (isComeAudioRoom) {
            rtcEngine?.leaveChannel()
        }
    }

    override fun destroy() {
        super.destroy()
        RtcCapabilitiesManager.destroy()
    }

    /**
     * 声网
     */
    fun createAgoraRtc(): RtcEngine? {
        return RtcCapabilitiesManager.getAgoraRtc(eventHandler)
    }


    /**
     * 声网引擎回调
     */
    private val eventHandler by lazy {
        // Built lazily once and reused, so each engine made by createAgoraRtc() receives the same
        // handler instance.
        object : IRtcEngineEventHandler() {
            override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
                // Set first so that a later failure report or releaseRtc() knows there is a
                // channel to leave.
                isComeAudioRoom = true
                super.onJoinChannelSuccess(channel, uid, elapsed)
                // Stores the uid Agora assigned to this client, then emits 4 on event when it is
                // set.
                agoraUid = uid
                e("onJoinChannelSuccess:$channel;$uid;$elapsed", tag)
                event?.onNext(4)
            }

            override fun onUserJoined(uid: Int, elapsed: Int) {
                super.onUserJoined(uid, elapsed)
                e("onUserJoined:$uid;$elapsed", tag)

                val info = UserInfo()
                // The account lookup only feeds the log line below, and nothing else uses it.
                rtcEngine?.getUserInfoByUid(uid, info)
                e("${info.userAccount}", tag)
            }

            override fun onLeaveChannel(stats: RtcStats?) {
                super.onLeaveChannel(stats)
                e("onLeaveChannel", tag)
            }

            override fun onError(err: Int) {
                super.onError(err)
                e("onError:$err", tag)
            }

            override fun onTokenPrivilegeWillExpire(token: String?) {
                super.onTokenPrivilegeWillExpire(token)
                e("token即将过期", tag)
                // Fired before expiry: a fresh token for the same room id is passed to renewToken,
                // so the session continues without rejoining.
                RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?.apply {
                    getIPost().getAgoraToken(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<String>(RoomInfoManager.getInstance()) {
                            override fun onSuccess(result: String) {
                                // The response can arrive after the room was torn down, and a null
                                // RoomInfoManager instance drops it.
                                if (RoomInfoManager.getInstance() == null) return
                                rtcEngine?.renewToken(result)
                            }

                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                if (RoomInfoManager.getInstance() != null) {
                                    // A failed renewal is reported as an enter failure, which also
                                    // leaves the channel through notifyEnterRoomResult.
                                    notifyEnterRoomResult(-1, "Token过期，更新失败，请重新进入")
                                }
                                return false
                            }
                        })
                }
            }

            override fun onRequestToken() {
                super.onRequestToken()
                e("token已经过期", tag)
                // Fired once the token has already expired, so the channel is joined again with a
                // new token instead of renewed.
                RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?.apply {
                    getIPost().getAgoraToken(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<String>(RoomInfoManager.getInstance()) {
                            override fun onSuccess(result: String) {
                                if (RoomInfoManager.getInstance() == null) return
                                rtcEngine?.joinChannelWithUserAccount(result, RoomInfoManager.getInstance().chatRoomInfo.roomid.toString(), UserManager.getInstance().userId)
                            }

                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                if (RoomInfoManager.getInstance() != null) {
                                    notifyEnterRoomResult(-1, "Token过期，更新失败，请重新进入")
                                }
                                return false
                            }
                        })
                }


            }
        }
    }

    override fun notifyLeaveRoomResult(code: Int,  data : Pair<Balance?, Throwable?>?) {
        // Read before RoomInfoManager is destroyed below, so the exit call and the close event
        // still get the id.
        val mRoomId = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid;
        if (isComeChatRoom) {
            NIMClient.getService(ChatRoomService::class.java).exitChatRoom(mRoomId.toString())
        }
        // The channel is left whether or not isComeAudioRoom was set.
        rtcEngine?.leaveChannel()
        isComeAudioRoom = false
        // A close event goes out when a Balance came back or code is 1, and an unknown room id is
        // sent as 0.
        if (data?.first != null || code == 1) RxBus2.getInstance().post(CloseRoomEvent(mRoomId ?: 0))
        if (null != leaveRoomListeners && leaveRoomListeners!!.isNotEmpty()) {
            for (leaveRoomListener in leaveRoomListeners!!) {
                leaveRoomListener.onLeaveRoomResult(code, data)
            }
            // The recording volume is reset to 100 only when listeners exist, and both branches
            // then clear fromUtils and destroy the room info.
            rtcEngine?.adjustRecordingSignalVolume(100)
            RoomUtils.fromUtils = false
            RoomInfoManager.getInstance().destroy()
        } else {
            RoomUtils.fromUtils = false
            RoomInfoManager.getInstance().destroy()
        }

    }
}
