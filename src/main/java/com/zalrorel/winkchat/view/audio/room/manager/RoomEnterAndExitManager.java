/*
 * Joins and leaves the NIM audio room and chat room for the current room, and reports each outcome
 * to listeners. enterAudioRoom turns RTC on, applies parameters that depend on whether the user
 * owns the room, and joins. Results go out through getEvent() or notifyEnterRoomResult.
 * notifyEnterRoomResult and notifyLeaveRoomResult both leave the audio room first if it was
 * joined, so listener callbacks arrive only after that leave attempt settles. The room id is read
 * from RoomInfoManager's current chat room info, so that info must be set before these calls and
 * stay set while their callbacks run.
 */
package com.zalrorel.winkchat.view.audio.room.manager;

import android.util.Log;
import android.util.Pair;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener;
import com.zalrorel.winkchat.view.audio.room.model.Balance;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Process-wide singleton. destroy() clears the instance, so the next getInstance() builds a fresh
 * one with first404Error back at true.
 */
public class RoomEnterAndExitManager extends BaseRoomEnterAndExitManager {
    public static final int AUDIO_QUALITY = 3;

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    private static volatile RoomEnterAndExitManager instance;
    /**
     * Lets exactly one 404 from joinRoom2 become event 3 instead of an enter failure. Once false,
     * it stays false for the life of this instance.
     */
    private boolean first404Error = true;

    public static RoomEnterAndExitManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (RoomEnterAndExitManager.class) {
                if (instance == null) {
                    instance = new RoomEnterAndExitManager();

                }
            }
        }

        return instance;
    }

    /**
     * Leaves the chat room and the audio room on the io scheduler. Then, on the main thread, it
     * may post a CloseRoomEvent, notifies leave listeners and destroys RoomInfoManager. The
     * emitter only calls onNext, never onComplete or onError, so the subscriber runs once per
     * leave attempt.
     */
    @Override
    public void notifyLeaveRoomResult(int code, Pair<Balance, Throwable> balanceThrowablePair) {
        // Logs the caller's stack at error level under tag "test", so each leave shows its call
        // path in the log.
        Log.e("test", Log.getStackTraceString(new Exception("RoomEnterAndExitManager.notifyLeaveRoomResult()")));
        // Captured before the async work, so the CloseRoomEvent carries this room's id even though
        // RoomInfoManager is destroyed later in the same chain.
        int roomid = RoomInfoManager.getInstance().getChatRoomInfo().getRoomid();
        RoomInfoManager.getInstance().add(Observable.create(emitter -> {
            if (isComeChatRoom()) {
                // The int id is turned into a string by concatenation; for example, 1205 becomes
                // "1205".
                NIMClient.getService(ChatRoomService.class).exitChatRoom(RoomInfoManager.getInstance().getChatRoomInfo().getRoomid() + "");
            }
            if (isComeAudioRoom()) {
                AVChatManager.getInstance().leaveRoom2(RoomInfoManager.getInstance().getChatRoomInfo().getRoomid() + "", new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // RTC is disabled before emitting on every path, including when the audio
                        // room was never joined.
                        AVChatManager.getInstance().disableRtc();
                        emitter.onNext(1);
                    }

                    @Override
                    public void onFailed(int i) {
                        // Routes through onException, so a failed leave ends like a successful
                        // one: RTC off and a single emission. The failure code only reaches the
                        // throwable's message.
                        onException(new Throwable("退出房间失败:" + i));
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        AVChatManager.getInstance().disableRtc();
                        emitter.onNext(1);
                    }
                });
            } else {
                AVChatManager.getInstance().disableRtc();
                emitter.onNext(1);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((integer -> {
            // A close event goes out when a balance came back or code is 1. For example, code 0
            // with a null pair, or with a pair that holds only a Throwable, posts nothing.
            if ((balanceThrowablePair != null && balanceThrowablePair.first != null) || code == 1) {
                RxBus2.getInstance().post(new CloseRoomEvent(roomid));
            }
            // Both branches reset the from-utils flag and destroy RoomInfoManager. When listeners
            // exist, they are called first, so they run before room info is destroyed.
            if (getLeaveRoomListeners() != null && !getLeaveRoomListeners().isEmpty()) {
                for (LeaveRoomListener listener : getLeaveRoomListeners()) {
                    listener.onLeaveRoomResult(code, balanceThrowablePair);
                }
                RoomUtils.setFromUtils(false);
                RoomInfoManager.getInstance().destroy();
            } else {
                RoomUtils.setFromUtils(false);
                RoomInfoManager.getInstance().destroy();
            }
        }), e -> {
            // Errors in the chain are only reported to Bugly. On this path listeners are not told
            // and RoomInfoManager is not destroyed.
            CrashReport.postCatchedException(e);
        }));
    }

    /**
     * Order matters: RTC is enabled and configured before joinRoom2. On success the user starts
     * with role 1 and the mic muted, and 4 is emitted on the event stream. Other failures go
     * through notifyEnterRoomResult with code -1 and the localized enter-failed text.
     */
    @Override
    public void enterAudioRoom() {
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().setParameters(getRtcParameters());
        AVChatManager.getInstance().setChannelProfile(1);
        AVChatManager.getInstance().joinRoom2(RoomInfoManager.getInstance().getChatRoomInfo().getRoomid() + "", AVChatType.AUDIO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData aVChatData) {
                setComeAudioRoom(true);
                RtcCapabilitiesManager.INSTANCE.setRole(1);
                RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(true);
                getEvent().onNext(4);
            }

            @Override
            public void onFailed(int value) {
                Log.e("room", "进入音频直播间失败:" + value);
                // The first 404 for this instance emits 3 instead of failing. A second 404, or any
                // other code, reports failure.
                if (value == 404 && first404Error) {
                    first404Error = false;
                    getEvent().onNext(3);
                } else {
                    notifyEnterRoomResult(-1, SampleApplicationLike.getApp().getString(R.string.Live_Enterfailed));
                }
            }

            @Override
            public void onException(Throwable throwable) {
                Log.e("room", "进入音频直播间失败:" + Log.getStackTraceString(throwable));
                notifyEnterRoomResult(-1, SampleApplicationLike.getApp().getString(R.string.Live_Enterfailed));
            }
        });

    }

    /**
     * Same teardown as the leave path, but with no result: no listener call, no RoomInfoManager
     * cleanup. RTC is disabled whatever leaveRoom2 reports.
     */
    @Override
    public void releaseRtc() {
        if (isComeChatRoom()) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(RoomInfoManager.getInstance().getChatRoomInfo().getRoomid() + "");
        }
        if (isComeAudioRoom()) {
            AVChatManager.getInstance().leaveRoom2(RoomInfoManager.getInstance().getChatRoomInfo().getRoomid() + "", new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AVChatManager.getInstance().disableRtc();
                }

                @Override
                public void onFailed(int i) {
                    AVChatManager.getInstance().disableRtc();
                }

                @Override
                public void onException(Throwable throwable) {
                    AVChatManager.getInstance().disableRtc();
                }
            });
        } else {
            AVChatManager.getInstance().disableRtc();
        }
    }


    /**
     * User role 0 goes to the room owner, taken as the chat room info's user, and role 1 goes to
     * everyone else. A null owner falls back to an empty id before the isMe check.
     */
    private AVChatParameters getRtcParameters() {
        AVChatParameters parameters = new AVChatParameters();
        String roomManagerId;
        UserInfo userInfo = RoomInfoManager.getInstance().getChatRoomInfo().user;
        if (userInfo == null) {
            roomManagerId = "";
        } else {
            roomManagerId = userInfo.id;
        }
        if (UserManager.getInstance().isMe(roomManagerId)) {
            //创建者，管理员是主叫，观众端是被叫
            parameters.setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        } else {
            parameters.setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 1);
        }

        // Enables high-quality audio and speaker reporting, turns proximity handling off, and asks
        // for video FPS reports.
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_HIGH_QUALITY, true);
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, false);
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_FPS_REPORTED, true);


        //其他高级设置请参考AVChatParameters内部的常量配置,如配置硬件编解码等
        return parameters;
    }

    /**
     * Runs base cleanup first, then clears the singleton, so first404Error starts over on the next
     * getInstance().
     */
    @Override
    public void destroy() {
        super.destroy();
        instance = null;
    }

    /**
     * After the base handling, if the audio room was joined, it leaves that room and calls the
     * enter listener once the leave settles, whether or not it succeeded. Otherwise it calls the
     * listener at once. The listener gets the original code and tip either way.
     */
    @Override
    public void notifyEnterRoomResult(int code, String tip) {
        super.notifyEnterRoomResult(code, tip);
        if (isComeAudioRoom()) {
            AVChatManager.getInstance().leaveRoom2(RoomInfoManager.getInstance().getChatRoomInfo().getRoomid() + "", new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (getEnterRoomListener() != null)
                        getEnterRoomListener().onEnterRoomResult(code, tip);
                }

                @Override
                public void onFailed(int i) {
                    onException(new Throwable("退出房间失败:" + i));
                }

                @Override
                public void onException(Throwable throwable) {
                    if (getEnterRoomListener() != null)
                        getEnterRoomListener().onEnterRoomResult(code, tip);
                }
            });
        } else {
            if (getEnterRoomListener() != null)
                getEnterRoomListener().onEnterRoomResult(code, tip);
        }
    }

}
