// Stand-in for the NetEase NIM SDK AVChatManager (real-time voice: a plain stand-in that lets the app run). It
// keeps the state the app sets (RTC on/off, parameters, channel profile, audience role, microphone mute, the
// joined room) and answers joins and leaves on the main thread; no audio is captured or played.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

public class AVChatManager {
    /** Code given to onFailed: RTC not enabled, or no such room joined. */
    public static final int CODE_NOT_AVAILABLE = 404;

    private static final AVChatManager INSTANCE = new AVChatManager();

    private boolean rtcEnabled;
    private AVChatParameters parameters;
    private int channelProfile;
    private boolean audienceRole;
    private boolean microphoneMute;
    private String joinedRoom;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    /** Turns RTC off and leaves any joined room. */
    public synchronized boolean disableRtc() {
        rtcEnabled = false;
        joinedRoom = null;
        return true;
    }

    public synchronized void setParameters(AVChatParameters parameters) {
        this.parameters = parameters;
    }

    public synchronized void setChannelProfile(int profile) {
        this.channelProfile = profile;
    }

    public synchronized int enableAudienceRole(boolean audience) {
        this.audienceRole = audience;
        return 0;
    }

    public synchronized void setMicrophoneMute(boolean mute) {
        this.microphoneMute = mute;
    }

    public void joinRoom2(String roomName, AVChatType chatType, AVChatCallback<AVChatData> callback) {
        boolean joined;
        synchronized (this) {
            joined = rtcEnabled && roomName != null;
            if (joined) joinedRoom = roomName;
        }
        AVChatData data = new AVChatData(roomName, chatType);
        boolean ok = joined;
        post(() -> {
            if (callback == null) return;
            if (ok) callback.onSuccess(data);
            else callback.onFailed(CODE_NOT_AVAILABLE);
        });
    }

    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        boolean left;
        synchronized (this) {
            left = roomName != null && roomName.equals(joinedRoom);
            if (left) joinedRoom = null;
        }
        post(() -> {
            if (callback == null) return;
            if (left) callback.onSuccess(null);
            else callback.onFailed(CODE_NOT_AVAILABLE);
        });
    }

    private static void post(Runnable runnable) {
        Looper looper;
        try {
            looper = Looper.getMainLooper();
        } catch (RuntimeException e) {
            looper = null;
        }
        if (looper == null) runnable.run();
        else new Handler(looper).post(runnable);
    }
}
