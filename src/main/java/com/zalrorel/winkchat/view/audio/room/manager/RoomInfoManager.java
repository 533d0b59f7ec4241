/*
 * Holds the state of the one audio room the app is currently in and applies room events to it. The
 * room's ChatRoomBean, the RoomData received on entry, the host and mute lists and the current
 * user's RoomUserStyle live in a process-wide instance made by init and cleared by destroy.
 * Incoming events enter through handlerRoomEvent and go either to NIM member handlers, which edit
 * the two lists, or to app handlers, which edit the seat, turntable and PK data and switch the
 * local RTC role and microphone. Admin actions call the HTTP API, and list and style changes reach
 * the UI through the registered listeners and callbacks.
 */
package com.zalrorel.winkchat.view.audio.room.manager;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.chatRoom.MicrListManager;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean;
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus;
import com.zalrorel.winkchat.chatRoom.bean.PlateCloseCoinAlertEvent;
import com.zalrorel.winkchat.chatRoom.plate.PlateRunningFragment;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.JoinPlayer;
import com.zalrorel.winkchat.model.beans.TurnTable;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.ViceSeatStatus;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.MP3Player;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.RoomService;
import com.zalrorel.winkchat.view.audio.room.callback.HandlerUserListener;
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener;
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener;
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener;
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener;
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent;
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage;
import com.zalrorel.winkchat.view.audio.room.model.HandlerUserType;
import com.zalrorel.winkchat.view.audio.room.model.MessageType;
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent;
import com.zalrorel.winkchat.view.audio.room.model.RoomData;
import com.zalrorel.winkchat.view.audio.room.model.RoomPk;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserRole;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser;
import com.zalrorel.winkchat.view.floatingview.FloatingView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.tencent.bugly.crashreport.CrashReport;

import io.agora.rtc.RtcEngine;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Network calls made here register their Disposables through add, the INetObserver callback, so
 * destroy can dispose every request still running.
 */
public class RoomInfoManager implements INetObserver {

    /**
     * Volatile so that the double-checked locking in init publishes a fully built instance, and so
     * that destroy setting it to null is seen by getInstance callers.
     */
    private static volatile RoomInfoManager instance;

    /**
     * Set only when notifications are enabled at construction; destroy uses it to stop the same
     * service.
     */
    private Intent roomService;

    /**
     * Null until enterRoomSuccess runs, so every event handler that touches seats or the turntable
     * checks it first.
     */
    private RoomData roomData;
    private ChatRoomBean chatRoomInfo;
    private BaseRoomEnterAndExitManager roomEnterAndExitManager;
    private RoomMessageManager roomMessageManager;
    /**
     * A flag only stored and returned here; nothing in this class reads it.
     */
    private boolean turnMini = false;

    /**
     * Becomes true once and never resets on this instance; a new room needs destroy followed by
     * init.
     */
    private boolean enterRoomSuccess = false;

    //当前用户在房间中的身份
    private RoomUserStyle userStyle;

    //管理员列表
    private List<SimpleUser> hostList = new ArrayList<>(10);

    //禁言列表
    private List<SimpleUser> muteList = new ArrayList<>(10);

    /**
     * Duplicates are rejected at registration, and notify walks the list in registration order.
     */
    private List<HostListChangeListener> hostListChangeListeners = new ArrayList<>(3);
    private List<MuteListChangeListener> muteListChangeListeners = new ArrayList<>(3);

    private SwitchRoomModeListener switchRoomModeListener;
    private UserStyleChangeListener userStyleChangeListener;
    private HandlerUserListener handlerUserListener;
    private boolean isOpenedMikeCharm;
    private Function1<Boolean, Unit> mikeCharmOpenedChangeListener;
    private Function2<Integer, Integer, Unit> mikeCharmChangeListener;
    /**
     * Charm value per seat number, built lazily by getMikeCharm with keys 1 to 9 and given key 0
     * by enterRoomSuccess.
     */
    private SparseArray<Integer> mikeCharm;
    /**
     * Each Disposable passed to add gets its own CompositeDisposable here; clearNet disposes them
     * and sets the list back to null.
     */
    private List<CompositeDisposable> netList;

    /**
     * Chooses the enter/exit manager from bean.agora and starts the room service at once, so
     * building the instance already has these side effects.
     */
    private RoomInfoManager(ChatRoomBean bean) {
        this.chatRoomInfo = bean;
        roomEnterAndExitManager = BaseRoomEnterAndExitManager.getManager(bean.agora);
        roomMessageManager = RoomMessageManager.getInstance();
        showNotification();
    }

    /**
     * Only the first call creates the instance. Later calls are ignored until destroy clears it,
     * so a bean passed then is dropped and must be applied with updateChatRoom.
     */
    public static void init(ChatRoomBean data) {
        if (instance == null) {
            synchronized (RoomInfoManager.class) {
                if (null == instance) {
                    instance = new RoomInfoManager(data);
                }
            }
        }
    }

    /**
     * The service starts only when the app may post notifications; if not, roomService stays null
     * and destroy has nothing to stop.
     */
    public void showNotification() {
        boolean notifyEnabled = NotificationManagerCompat.from(SampleApplicationLike.getApp()).areNotificationsEnabled();
        if (notifyEnabled) {
            roomService = new Intent(SampleApplicationLike.getApp(), RoomService.class);
            SampleApplicationLike.getApp().startService(roomService);
        }
    }

    public void setTurnMini(boolean turnMini) {
        this.turnMini = turnMini;
    }

    public boolean isTurnMini() {
        return turnMini;
    }

    /**
     * Returns null before init and after destroy, so callers outside the room lifecycle must check
     * the result.
     */
    public static RoomInfoManager getInstance() {
        return instance;
    }

    public RoomMessageManager getRoomMessageManager() {
        return roomMessageManager;
    }

    public BaseRoomEnterAndExitManager getRoomEnterAndExitManager() {
        return roomEnterAndExitManager;
    }

    public boolean isEnterRoomSuccess() {
        return enterRoomSuccess;
    }

    /**
     * Flushes the events that RoomMessageManager cached while the room was not yet entered; the
     * flag is set first, so the flush runs with the room marked as entered.
     */
    public void setEnterRoomSuccess() {
        this.enterRoomSuccess = true;
        roomMessageManager.handlerRoomEventCache();
    }

    public ChatRoomBean getChatRoomInfo() {
        return chatRoomInfo;
    }

    public void updateChatRoom(ChatRoomBean bean) {
        this.chatRoomInfo = bean;
    }

    public RoomData getRoomData() {
        return roomData;
    }

    public RoomUserStyle getUserStyle() {
        return userStyle;
    }

    /**
     * Fires the single style listener on every call, even when the style does not change.
     */
    public void setUserStyle(RoomUserStyle userStyle) {
        this.userStyle = userStyle;
        if (userStyleChangeListener != null) {
            userStyleChangeListener.onUserStyleChange(userStyle);
        }
    }

    public void setUserStyleChangeListener(UserStyleChangeListener userStyleChangeListener) {
        this.userStyleChangeListener = userStyleChangeListener;
    }

    public void setSwitchRoomModeListener(SwitchRoomModeListener switchRoomModeListener) {
        this.switchRoomModeListener = switchRoomModeListener;
    }

    /**
     * The null checks never trigger for these final-looking lists, which are built at field
     * declaration; the contains check keeps one listener from being called twice.
     */
    public void registerMuteListChangeListener(MuteListChangeListener listener) {
        if (muteListChangeListeners != null && !muteListChangeListeners.contains(listener)) {
            muteListChangeListeners.add(listener);
        }
    }

    public void unregisterMuteListChangeListener(MuteListChangeListener listener) {
        if (muteListChangeListeners != null && !muteListChangeListeners.isEmpty()) {
            muteListChangeListeners.remove(listener);
        }
    }

    /**
     * Public, unlike notifyHostListChange, so callers outside this class can also announce mute
     * list changes.
     */
    public void notifyMuteListChange(boolean isAdd, String userId) {
        if (muteListChangeListeners != null && !muteListChangeListeners.isEmpty()) {
            for (MuteListChangeListener listener : muteListChangeListeners) {
                listener.onMuteListChange(isAdd, userId);
            }
        }
    }

    public void registerHostListChangeListener(HostListChangeListener listener) {
        if (hostListChangeListeners != null && !hostListChangeListeners.contains(listener)) {
            hostListChangeListeners.add(listener);
        }
    }

    public void unregisterHostListChangeListener(HostListChangeListener listener) {
        if (hostListChangeListeners != null && !hostListChangeListeners.isEmpty()) {
            hostListChangeListeners.remove(listener);
        }
    }

    private void notifyHostListChange(boolean isAdd, String userId) {
        if (hostListChangeListeners != null && !hostListChangeListeners.isEmpty()) {
            for (HostListChangeListener listener : hostListChangeListeners) {
                listener.onHostListChange(isAdd, userId);
            }
        }
    }

    public void setHandlerUserListener(HandlerUserListener handlerUserListener) {
        this.handlerUserListener = handlerUserListener;
    }

    /**
     * Returns the live list, not a copy, so callers see later edits made by the event handlers.
     */
    public List<SimpleUser> getHostList() {
        return hostList;
    }

    public List<SimpleUser> getMuteList() {
        return muteList;
    }

    //处理房间消息逻辑
    public void handlerRoomEvent(int type, MsgAttachment attachment, Pair<JSONObject, UserInfo> dataPair) {
        // Event type codes are tried first as NIM NotificationType values; only codes NIM leaves
        // undefined are looked up as AppRoomEvent, and codes that match neither are dropped.
        NotificationType notificationType = NotificationType.typeOfValue(type);
        if (notificationType == NotificationType.undefined && AppRoomEvent.typeOfValue(type) == null) {
            return;
        }

        if (notificationType == NotificationType.undefined) {
            handlerAppEvent(AppRoomEvent.typeOfValue(type), dataPair);
            return;
        }

        handlerNimEvent(notificationType, attachment);
    }

    /**
     * MicrListManager sees every app event first, before this class edits its own seat data, so it
     * reads the JSON before the stand and leave cases add the "no" key.
     */
    private void handlerAppEvent(AppRoomEvent appRoomEvent, Pair<JSONObject, UserInfo> dataPair) {
        MicrListManager.INSTANCE.onEvent(appRoomEvent, dataPair.first, dataPair.second);
        switch (appRoomEvent) {
            // Turntable events go to the game handler and return here; other events the switch
            // does not handle reach the same call at the end of the method.
            case turntableStart:
            case turntableJoin:
            case turntableCancel:
            case turntableInfo:
                handlerRoomGameEvent(appRoomEvent, dataPair);
                return;
            case stand:
                // Index 0 is the main seat and index 9 the vip seat in getSeats; this class tracks
                // only these two seats, while the other seats are left to MicrListManager.
                String user_id = dataPair.first.getString("user_id");

                // The microphone is closed for the current user whatever seat they left, even when
                // roomData is not loaded yet.
                if (UserManager.getInstance().isMe(user_id)) {
                    RtcCapabilitiesManager.INSTANCE.setRole(1);
                    RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(true);
                }

                if (roomData == null) {
                    return;
                }
                UserInfo mainUser = roomData.getSeats().get(0).user;
                UserInfo viceUser = roomData.getSeats().get(9).user;
                if (mainUser != null && mainUser.id.equals(user_id)) {
                    // Writes the freed seat number back into the event JSON, so anything that
                    // reads this same object afterwards knows which seat emptied; if the user
                    // somehow held both seats, "no" ends as 9.
                    dataPair.first.put("no", 0);
                    roomData.getSeats().get(0).user = null;
                    roomData.getSeats().get(0).locked = false;
                    roomData.getSeats().get(0).muted = 0;
                }

                if (viceUser != null && viceUser.id.equals(user_id)) {
                    dataPair.first.put("no", 9);
                    roomData.getSeats().get(9).user = null;
                    roomData.getSeats().get(9).locked = false;
                    roomData.getSeats().get(9).muted = 0;
                }
                return;
            case lockMic:
                // Lock events for seats other than 0 and 9 are ignored here.
                int lock_index = dataPair.first.getIntValue("no");
                if (lock_index != 0 && lock_index != 9) {
                    return;
                }
                boolean locked = dataPair.first.getBooleanValue("locked");
                if (roomData != null) {
                    roomData.getSeats().get(lock_index).locked = locked;
                }
                return;
            case sit:
                int seat_no = dataPair.first.getIntValue("no");
                if (seat_no != 0 && seat_no != 9) {
                    return;
                }
                // The seat is reset to unmuted and unlocked for the new occupant; when that
                // occupant is the current user, the RTC role switches to 0 and the microphone
                // opens.
                UserInfo user = dataPair.first.getObject("user", UserInfo.class);
                if (roomData != null) {
                    roomData.getSeats().get(seat_no).user = user;
                    roomData.getSeats().get(seat_no).muted = 0;
                    roomData.getSeats().get(seat_no).locked = false;
                    if (UserManager.getInstance().isMe(user.id)) {
                        RtcCapabilitiesManager.INSTANCE.setRole(0);
                        RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(false);
                    }
                }
                return;
            case muteMic:
                int mute_no = dataPair.first.getIntValue("no");
                int muted = dataPair.first.getIntValue("muted");
                if (roomData == null) {
                    return;
                }
                // The seat number comes straight from the event and indexes the seat list without
                // a bounds check.
                MicrListBean seat = roomData.getSeats().get(mute_no);

                // Mute events for locked or empty seats are dropped, so the stored muted value
                // changes only for an occupied, unlocked seat.
                if (seat.locked) {
                    return;
                }

                if (seat.user == null) {
                    return;
                }

                seat.muted = muted;
                if (UserManager.getInstance().isMe(seat.user.id)) {
                    // 0 maps to NORMAL, 1 to SELFMUTE and 2 to BEMUTED; any other value still sets
                    // seat.muted but leaves the MuteStatus as it was.
                    switch (muted) {
                        case 0:
                            MicrListManager.INSTANCE.setMuteStatus(MuteStatus.NORMAL);
                            break;
                        case 1:
                            MicrListManager.INSTANCE.setMuteStatus(MuteStatus.SELFMUTE);
                            break;
                        case 2:
                            MicrListManager.INSTANCE.setMuteStatus(MuteStatus.BEMUTED);
                            break;
                        default:
                            break;
                    }
                    // The microphone is muted for any positive value, so self-mute and forced mute
                    // both close it.
                    RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(muted > 0);
                }
                return;
            case vipSeatState:
                int state = dataPair.first.getIntValue("state");
                if (roomData == null) {
                    return;
                }
                // Created on demand so that a state event can arrive before the room data carried
                // a vip seat status.
                if (roomData.vip_seat == null) {
                    roomData.vip_seat = new ViceSeatStatus();
                }
                // State 0 turns the vip seat off, and a current user sitting in seat 9 is moved to
                // role 1 with a muted microphone; any other state turns it on and records the
                // effect id.
                if (state == 0) {
                    roomData.vip_seat.state = false;
                    UserInfo info = roomData.getSeats().get(9).user;
                    if (info != null && UserManager.getInstance().isMe(info.id)) {
                        RtcCapabilitiesManager.INSTANCE.setRole(1);
                        RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(true);
                    }
                    return;
                }

                roomData.vip_seat.state = true;
                roomData.vip_seat.effectid = dataPair.first.getLongValue("effectid");
                return;
            case modeUpdated:
                int mode = dataPair.first.getIntValue("mode");
                // The mode is copied and the listener called only when chatRoomInfo.user is not
                // the current user; the seat tags are cleared for everyone.
                if (!UserManager.getInstance().isMe(chatRoomInfo.user.id)) {
                    getChatRoomInfo().mode = mode;
                    if (switchRoomModeListener != null) {
                        switchRoomModeListener.onSwitchRoomMode();
                    }
                }
                // Any mode other than 2 sets every seat's tag_id to 0, so tags exist only while
                // the room is in mode 2.
                if (mode != 2 && roomData != null) {
                    for (MicrListBean bean : roomData.getSeats()) {
                        bean.tag_id = 0;
                    }
                }
                return;
            case tagMic:
                int tag_seat_no = dataPair.first.getIntValue("no");
                int tag_id = dataPair.first.getIntValue("tag_id");
                if (roomData != null) {
                    roomData.getSeats().get(tag_seat_no).tag_id = tag_id;
                }
                return;
            case pkstart:
                RoomPk pk = new Gson().fromJson(dataPair.first.getString("pk"), RoomPk.class);
                if (pk != null) {
                    if (roomData != null) {
                        roomData.pk = pk;
                    }
                    // The timeout is in seconds and becomes an absolute wall-clock end in
                    // milliseconds; for example, timeout 300 gives now plus 300000, and timeout 0
                    // leaves the end time at 0.
                    pk.setEndTime(pk.getTimeout() == 0 ? 0 : System.currentTimeMillis() + pk.getTimeout() * 1000);
                    // The PK is shown only if an AudioRoomActivity is currently found; otherwise
                    // only roomData keeps it.
                    AudioRoomActivity activity = AppManager.getAppManager().findAudioRoomActivity();
                    if (activity != null) {
                        activity.initRoomPk(pk);
                    }
                }
                return;
            case pkclose:
                if (roomData != null) {
                    roomData.pk = null;
                }
                return;
            case enter:
                chatRoomInfo.onlines = dataPair.first.getIntValue("onlines");
                // Bit 0 of the room mask, together with a manager style, enables the join sound;
                // recovery joins and the current user's own join stay silent.
                if ((chatRoomInfo.mask & 1) != 0 && getUserStyle().isManager()) {
                    boolean recovery = dataPair.first.getBooleanValue("recovery");
                    if (recovery) {
                        return;
                    }
                    UserInfo joinUser = dataPair.first.getObject("user", UserInfo.class);
                    if (joinUser != null && !UserManager.getInstance().isMe(joinUser.id)) {
                        MP3Player.getInstance().play(R.raw.room_member_in, false, 1.0f);
                    }
                }
                return;
            case leave:
                chatRoomInfo.onlines = dataPair.first.getIntValue("onlines");
                // Leave events without a "zombie" key only update the online count.
                if (!dataPair.first.containsKey("zombie")) {
                    return;
                }
                boolean zombie = dataPair.first.getBooleanValue("zombie");
                String user_id_leave = dataPair.first.getString("user_id");

                if (UserManager.getInstance().isMe(user_id_leave)) {
                    RtcCapabilitiesManager.INSTANCE.setRole(1);
                    RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(true);
                }

                // A zombie leave or missing room data stops here, after the current user's
                // microphone is already closed, so seat 0 and seat 9 keep their occupant.
                if (zombie || roomData == null) {
                    return;
                }

                UserInfo mainUserLeave = roomData.getSeats().get(0).user;
                UserInfo viceUserLeave = roomData.getSeats().get(9).user;
                if (mainUserLeave != null && mainUserLeave.id.equals(user_id_leave)) {
                    dataPair.first.put("no", 0);
                    roomData.getSeats().get(0).user = null;
                    roomData.getSeats().get(0).locked = false;
                    roomData.getSeats().get(0).muted = 0;
                }

                if (viceUserLeave != null && viceUserLeave.id.equals(user_id_leave)) {
                    dataPair.first.put("no", 9);
                    roomData.getSeats().get(9).user = null;
                    roomData.getSeats().get(9).locked = false;
                    roomData.getSeats().get(9).muted = 0;
                }
                return;
        }
        // Reached only by app events that no case above handles; setTurnTable has no case for
        // them, so they end there without effect.
        handlerRoomGameEvent(appRoomEvent, dataPair);
    }

    private void handlerRoomGameEvent(AppRoomEvent appRoomEvent, Pair<JSONObject, UserInfo> pair) {
        setTurnTable(appRoomEvent, pair);
    }

    //转盘
    private void setTurnTable(AppRoomEvent appRoomEvent, Pair<JSONObject, UserInfo> pair) {
        // Every turntable case except turntableInfo ignores events whose game_id differs from the
        // stored turntable, so a late event from an earlier game cannot change the current one.
        switch (appRoomEvent) {
            case turntableStart:
                if (roomData == null || roomData.tb == null) {
                    return;
                }
                if (roomData.tb.game_id != pair.first.getLongValue("game_id")) {
                    return;
                }
                roomData.tb.state = pair.first.getIntValue("state");
                roomData.tb.winers = pair.first.getObject("winers", new TypeToken<List<String>>() {
                }.getType());
                roomData.tb.emoticons = pair.first.getObject("emoticons", new TypeToken<List<Integer>>() {
                }.getType());
                // The start time uses elapsedRealtime, a monotonic clock that wall-clock changes
                // do not shift, unlike the PK end time, which uses currentTimeMillis.
                roomData.tb.setAt(SystemClock.elapsedRealtime());
                break;
            case turntableJoin:
                if (roomData == null || roomData.tb == null) {
                    return;
                }
                if (roomData.tb.game_id != pair.first.getLongValue("game_id")) {
                    return;
                }
                roomData.tb.state = pair.first.getIntValue("state");
                if (roomData.tb.players == null) {
                    // The player list is created on the first join, sized to the game's maximum
                    // player count.
                    roomData.tb.players = new ArrayList<>(roomData.tb.max_count);
                }
                roomData.tb.players.add(pair.first.getObject("joiner", JoinPlayer.class));
                break;
            case turntableCancel:
                if (roomData == null || roomData.tb == null) {
                    return;
                }
                if (roomData.tb.game_id != pair.first.getLongValue("game_id")) {
                    return;
                }
                // The alert is posted at most once, and only if the current user had joined; the
                // turntable is then cleared for everyone.
                if (roomData.tb.players != null) {
                    for (JoinPlayer j : roomData.tb.players) {
                        if (UserManager.getInstance().isMe(j.user_id)) {
                            //弹出
                            RxBus2.getInstance().post(new PlateCloseCoinAlertEvent(appRoomEvent, roomData.tb.ante));
                            break;
                        }
                    }
                }
                roomData.tb = null;
                break;
            case turntableInfo:
                if (roomData != null) {
                    // The info event replaces the whole turntable object, and it does so whatever
                    // game_id the object held before.
                    roomData.tb = pair.first.getObject("info", TurnTable.class);
                }
                break;
        }
    }

    private void handlerNimEvent(NotificationType notificationType, MsgAttachment attachment) {
        // Each notification type implies its attachment class, so the casts depend on NIM sending
        // mute changes as queue-change attachments and manager changes as notification
        // attachments.
        switch (notificationType) {
            case ChatRoomMemberMuteAdd:
                handlerMuteAddOrRemove(true, (ChatRoomQueueChangeAttachment) attachment);
                break;
            case ChatRoomMemberMuteRemove:
                handlerMuteAddOrRemove(false, (ChatRoomQueueChangeAttachment) attachment);
                break;
            case ChatRoomManagerAdd:
                handlerRoomManagerAddOrRemove(true, (ChatRoomNotificationAttachment) attachment);
                break;
            case ChatRoomManagerRemove:
                handlerRoomManagerAddOrRemove(false, (ChatRoomNotificationAttachment) attachment);
                break;
            default:
                //do nothing
        }
    }

    /**
     * Mute add and remove events handle only the first target and nickname in the attachment.
     */
    private void handlerMuteAddOrRemove(boolean isAdd, ChatRoomQueueChangeAttachment attachment) {
        if (muteList == null) {
            return;
        }

        // The lock is the list object itself, so other code that also locks on muteList cannot
        // edit it at the same time.
        synchronized (muteList) {
            SimpleUser user = new SimpleUser();
            user.id = attachment.getTargets().get(0);
            user.name = attachment.getTargetNicks().get(0);

            if (isAdd) {
                // Any failure while reading the extension, such as a missing key or a wrong type,
                // is reported to the crash service, and the user is still added with whatever
                // fields were set before the failure.
                try {
                    //添加一个房间中被禁言用户数据同步逻辑
                    Map<String, Object> map = attachment.getExtension();
                    HashMap photoInfo = (HashMap) map.get("photo");
                    if (photoInfo != null) {
                        user.avatar = photoInfo.get("small_url").toString();
                    }
                    //用户等级、用户VIP状态、年龄、性别
                    user.age = (Integer) map.get("age");
                    // A gender value of 1 maps to true; any other value maps to false.
                    user.gender = (Integer) map.get("gender") == 1;
                    user.vipLevel = (Integer) map.get("viplvl");
                    user.isVip = (Boolean) map.get("vip");

                } catch (Throwable e) {
                    CrashReport.postCatchedException(e);
                }
                // Unlike the host handler, this add has no duplicate check, so a repeated add
                // event puts a second entry in the list.
                muteList.add(user);

                //自己触发
                if (UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.MUTE);
                }

                //系统消息通知
                ChatMessage message = new ChatMessage(null, false);
                NoticeContent content = new NoticeContent(user.name + SampleApplicationLike.getApp().getString(R.string.Live_BannedToPost));
                message.setMessage(MessageType.NOTICE, content);
                getInstance().getRoomMessageManager().addMsg(message);

                notifyMuteListChange(true, user.id);
            } else {
                // The probe user carries the id and nickname, so removal depends on SimpleUser's
                // equals matching the stored entry.
                muteList.remove(user);

                //自己触发
                if (UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.NORMAL);
                }

                //系统消息通知
                ChatMessage message = new ChatMessage(null, false);
                NoticeContent content = new NoticeContent(user.name + SampleApplicationLike.getApp().getString(R.string.Live_CancelBannedToPost));
                message.setMessage(MessageType.NOTICE, content);
                getInstance().getRoomMessageManager().addMsg(message);

                notifyMuteListChange(false, user.id);
            }
        }
    }

    /**
     * The lock is hostList itself; an empty targets list or, on add, an empty nickname list ends
     * the handler with no change.
     */
    private void handlerRoomManagerAddOrRemove(boolean isAdd, ChatRoomNotificationAttachment attachment) {
        if (hostList == null) {
            return;
        }

        synchronized (hostList) {
            ArrayList<String> targetList = attachment.getTargets();
            if (targetList == null || targetList.isEmpty()) {
                return;
            }
            SimpleUser user = new SimpleUser();
            user.id = targetList.get(0);

            if (isAdd) {
                ArrayList<String> targetNicks = attachment.getTargetNicks();
                if (targetNicks == null || targetNicks.isEmpty()) {
                    return;
                }
                user.name = targetNicks.get(0);
                try {
                    //添加一个房间内管理员用户数据同步逻辑
                    Map<String, Object> map = attachment.getExtension();
                    HashMap photoInfo = (HashMap) map.get("photo");
                    if (photoInfo != null) {
                        user.avatar = photoInfo.get("small_url").toString();
                    }
                    //用户等级、用户VIP状态、年龄、性别
                    user.age = (Integer) map.get("age");
                    user.gender = (Integer) map.get("gender") == 1;
                    user.vipLevel = (Integer) map.get("viplvl");
                    user.isVip = (Boolean) map.get("vip");
                } catch (Throwable e) {
                    CrashReport.postCatchedException(e);
                }
                // The duplicate check comes after the extension is parsed, so a repeated add event
                // changes nothing and notifies no one.
                if (hostList.contains(user)) {
                    return;
                }
                hostList.add(user);
                //自己触发
                if (UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.HOST);
                    isSingleMode();
                }

                notifyHostListChange(true, user.id);
            } else {
                // Removing a user who is not in the list returns early, so listeners hear only
                // about real removals.
                if (!hostList.contains(user)) {
                    return;
                }
                hostList.remove(user);

                //自己触发
                if (UserManager.getInstance().isMe(user.id)) {
                    setUserStyle(RoomUserStyle.NORMAL);
                    isSingleMode();
                }

                notifyHostListChange(false, user.id);
            }
        }
    }

    public boolean isMute(String id) {
        // Matches through SimpleUser equality, using a probe built from the id alone.
        return muteList.contains(new SimpleUser(id));
    }

    public boolean isSingleMode() {
        // Mode 1 counts as single mode; every other value, including 2, counts as not single.
        return chatRoomInfo.mode == 1;
    }

    /**
     * Called after each room entry or re-entry; isReEnter keeps the owner style that was already
     * set and skips the message manager's first-entry setup.
     */
    public void enterRoomSuccess(boolean isReEnter, RoomData data) {
        BackgroundMusicManagerImpl.INSTANCE.initBackgroundMusicManager();
        // While the turntable fragment reports that it is running, the turntable from the previous
        // room data is moved into the new data so the game in progress is not lost.
        if (PlateRunningFragment.Companion.isRunning()) {
            data.tb = roomData.tb;
        }
        this.roomData = data;
        this.chatRoomInfo.mode = data.mode;
        this.chatRoomInfo.onlines = data.onlines;
        // Same conversion as the pkstart event: timeout seconds become a wall-clock end in
        // milliseconds, and 0 stays 0.
        if (data.pk != null) {
            data.pk.setEndTime(data.pk.getTimeout() == 0 ? 0 : System.currentTimeMillis() + data.pk.getTimeout() * 1000);
        }

        // Adds key 0 with the main seat's charm to the map, whose lazy build only filled keys 1 to
        // 9.
        getMikeCharm().put(0, data.getSeats().get(0).charm);
        // Style priority: the room master gets OWNER and then has the roles parsed; a logged-in
        // user with power bit 0x04 gets SUPER_ADMIN with both lists emptied; anyone else gets a
        // style from the role list.
        if (UserManager.getInstance().isMe(data.master_id)) {
            if (!isReEnter) {
                setUserStyle(RoomUserStyle.OWNER);
            }
            handlerRoleData();
        } else if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && (UserManager.getInstance().getUserInfo().power & 0x04) == 0x04) {
            hostList.clear();
            muteList.clear();
            setUserStyle(RoomUserStyle.SUPER_ADMIN);
        } else {
            handlerRoleData();
        }

        if (!isReEnter) {
            roomMessageManager.enterRoomSuccess();
        }

        MicrListManager.INSTANCE.enterRoomSuccess();

        // Seat, wait list and background data are handed to MicrListManager only after the user
        // style is decided.
        MicrListManager.INSTANCE.setMicrListData(data.getMicrList());
        MicrListManager.INSTANCE.setWaitListData((ArrayList) data.getWaiters());
        chatRoomInfo.bg = data.getBg();
        MicrListManager.INSTANCE.upDateBg();

        FloatingView.get().add();
        FloatingView.get().setData(chatRoomInfo);

        // Sent through the setter, so the charm listener hears the room's setting on every entry.
        setOpenedMikeCharm(data.miccharm);


        // The RTC role and microphone follow the stored seat state: a current user found on seat 0
        // or seat 9 takes role 0, and the microphone is muted when that seat's muted value is
        // above 0.
        MicrListBean main = data.getSeats().get(0);
        if (main.user != null && UserManager.getInstance().isMe(main.user.id)) {
            RtcCapabilitiesManager.INSTANCE.setRole(0);
            RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(main.muted > 0);
        }

        // vip座
        MicrListBean vice = data.getSeats().get(9);
        if (vice.user != null && UserManager.getInstance().isMe(vice.user.id)) {
            RtcCapabilitiesManager.INSTANCE.setRole(0);
            RtcCapabilitiesManager.INSTANCE.setMicrophoneMute(vice.muted > 0);
        }

    }

    public void updateFloatingViewMessage(){
        if(chatRoomInfo!=null){
            // The floating view data is refreshed only when chatRoomInfo.user is the current user,
            // after replacing it with the newest profile from UserManager.
            if(chatRoomInfo.user.id.equals(UserManager.getInstance().getUserId())){
                chatRoomInfo.user = UserManager.getInstance().getUserInfo();
                FloatingView.get().setData(chatRoomInfo);
            }
        }
    }

    /**
     * Rebuilds both lists from roomData's roles while holding the instance lock; roomData must
     * already be set, as enterRoomSuccess does before calling this.
     */
    private void handlerRoleData() {
        synchronized (instance) {
            hostList.clear();
            muteList.clear();
            boolean hasFind = false;
            for (RoomUserRole role : roomData.getRoles()) {
                hasFind = addUserInfo(hasFind, role);
            }

            // A role found for the current user has already set the style, and the OWNER style is
            // kept; only when neither applies does a fallback style get chosen.
            if (hasFind) {
                return;
            }

            if (RoomUserStyle.OWNER == userStyle) {
                return;
            }

            if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED) {
                if ((UserManager.getInstance().getUserInfo().power & 0x04) == 1) {
                    setUserStyle(RoomUserStyle.SUPER_ADMIN);
                } else {
                    setUserStyle(RoomUserStyle.NORMAL);
                }
            } else {
                setUserStyle(RoomUserStyle.GUEST);
            }
        }
    }

    /**
     * hasFind is passed through the whole role loop, so only the first role that matches the
     * current user sets its style; for example, with roles [3 for me, 4 for me], the style ends as
     * HOST, though both lists still gain the user.
     */
    private boolean addUserInfo(boolean hasFind, RoomUserRole value) {
        // Roles below 3 add nothing; 3 goes to the host list and 4 to the mute list, the same
        // numbers that setRole sends to the server.
        if (value.role < 3) {
            return hasFind;
        }

        SimpleUser ui = new SimpleUser();
        ui.id = value.user.id;
        ui.name = value.user.name;
        ui.avatar = value.user.photo.small_url;
        ui.age = value.user.age;
        ui.gender = value.user.gender == 1;
        ui.isVip = value.user.vip;
        ui.vipLevel = value.user.viplvl;

        if (value.role == 3) {
            //管理员判定
            hostList.add(ui);
            // For an owner the user is still added to the list, but the style is left unchanged.
            if (RoomUserStyle.OWNER == userStyle) {
                return hasFind;
            }
            if (!hasFind && UserManager.getInstance().isMe(ui.id)) {
                setUserStyle(RoomUserStyle.HOST);
                hasFind = true;
            }
        } else if (value.role == 4) {
            //禁言名单判定
            muteList.add(ui);
            if (RoomUserStyle.OWNER == userStyle) {
                return hasFind;
            }
            if (!hasFind && UserManager.getInstance().isMe(ui.id)) {
                setUserStyle(RoomUserStyle.MUTE);
                hasFind = true;
            }
        }

        return hasFind;
    }


    /**
     * Each Disposable gets its own CompositeDisposable; a null Disposable is ignored, and after
     * clearNet the list is created again on the next add.
     */
    @Override
    public void add(Disposable disposable) {

        if (disposable == null) {
            return;
        }

        if (netList == null) {
            netList = new ArrayList<>();
        }

        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(disposable);
        netList.add(compositeDisposable);
    }

    /**
     * Only Disposables that are not disposed yet get dispose called; the list is then dropped as a
     * whole.
     */
    private void clearNet() {
        if (netList != null) {
            for (CompositeDisposable cd : netList) {
                if (!cd.isDisposed()) {
                    cd.dispose();
                }
            }
            netList = null;
        }
    }

    /**
     * 销毁房间操作
     */
    public void destroy() {

        if (roomService != null) {
            SampleApplicationLike.getApp().stopService(roomService);
        }

        clearNet();

        //离开房间后切换为观众模式并关闭麦克风
        AVChatManager.getInstance().enableAudienceRole(true);
        AVChatManager.getInstance().setMicrophoneMute(true);

        // Only a GUEST session is logged out of NIM, and only while NIM reports LOGINED.
        if (userStyle == RoomUserStyle.GUEST && NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(AuthService.class).logout();
        }

        //移除浮窗
        FloatingView.get().remove();

        BackgroundMusicManagerImpl.INSTANCE.unInitBackgroundMusicManager();

        if (roomEnterAndExitManager != null) {
            roomEnterAndExitManager.destroy();
            roomEnterAndExitManager = null;
        }

        if (roomMessageManager != null) {
            roomMessageManager.destroy();
            roomMessageManager = null;
        }

        MicrListManager.INSTANCE.destory();

        // After this, getInstance returns null and init can build a new instance for the next
        // room.
        instance = null;
    }

    //房间Activity创建
    public void activityCreate(BaseAudioRoomActivity _activity) {
        BackgroundMusicManagerImpl.INSTANCE.setListener(_activity);
    }

    //房间Activity销毁
    public void activityDestroy(BaseAudioRoomActivity _activity) {
        BackgroundMusicManagerImpl.INSTANCE.removeListener(_activity);
        // Also shuts down AudioManager, so this pairs with the room activity's own lifecycle and
        // not with destroy.
        AudioManager.INSTANCE.unInit();
    }

    /**
     * Sends role 3 for the user; success only informs the listener, and the host list itself
     * changes when the manager-add notification comes back through handlerRoomManagerAddOrRemove.
     */
    public void setUserHost(String userId) {
        HttpExtendsKt.getIPost().setRole(chatRoomInfo.getRoomid() + "", userId, 3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean s) {
                        if (handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.host_add, true, null);
                        }
                    }

                    @Override
                    public boolean onError(int code, Throwable th) {
                        // The base error handling runs before the listener hears of the failure,
                        // and false is returned no matter what the base result was.
                        super.onError(code, th);
                        if (handlerUserListener != null) {
                            handlerUserListener.onHandlerUserResult(HandlerUserType.host_add, false, th.getMessage());
                        }
                        return false;
                    }
                });
    }

    /**
     * Role 2 removes the host role; the result s is passed to the listener as-is, and only a true
     * result edits the local list.
     */
    public void cancelUserHost(String userId) {
        HttpExtendsKt.getIPost().setRole(chatRoomInfo.getRoomid() + "", userId, 2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>(this) {
            @Override
            public void onSuccess(Boolean s) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.host_remove, s, null);
                }

                if (s) {
                    SimpleUser user = new SimpleUser(userId);
                    // Skips the update when the user is already missing, for example because the
                    // manager-remove notification arrived first, so listeners are not told twice.
                    if (!hostList.contains(user)) {
                        return;
                    }
                    hostList.remove(user);

                    //自己触发
                    if (UserManager.getInstance().isMe(user.id)) {
                        setUserStyle(RoomUserStyle.NORMAL);
                    }

                    notifyHostListChange(false, user.id);
                }
            }

            @Override
            public boolean onError(int code, Throwable th) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.host_remove, false, th.getMessage());
                }
                return super.onError(code, th);
            }
        });
    }

    /**
     * Sends role 4; as with setUserHost, the mute list changes only when the mute notification
     * arrives.
     */
    public void markChatRoomMuted(String userId) {
        HttpExtendsKt.getIPost().setRole(chatRoomInfo.getRoomid() + "", userId, 4).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>(this) {
            @Override
            public void onSuccess(Boolean s) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.mute_add, true, null);
                }
            }

            @Override
            public boolean onError(int code, Throwable th) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.mute_add, false, th.getMessage());
                }
                return super.onError(code, th);
            }
        });
    }

    /**
     * Role 2 here lifts the mute; on success the local list drops the user without first checking
     * that they were present.
     */
    public void cancelChatRoomMute(String userId) {
        HttpExtendsKt.getIPost().setRole(chatRoomInfo.getRoomid() + "", userId, 2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>(this) {
            @Override
            public void onSuccess(Boolean s) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.mute_remove, s, null);
                }

                if (s) {
                    SimpleUser user = new SimpleUser(userId);
                    muteList.remove(user);

                    //自己触发
                    if (UserManager.getInstance().isMe(user.id)) {
                        setUserStyle(RoomUserStyle.NORMAL);
                    }
                    notifyMuteListChange(false, user.id);
                }
            }

            @Override
            public boolean onError(int code, Throwable th) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.mute_remove, false, th.getMessage());
                }
                return super.onError(code, th);
            }
        });
    }

    /**
     * 踢人操作
     */
    public void kickMember(String userId) {
        // Agora's uid for the account is looked up on the local RTC engine; when there is no
        // engine or no match, agoraUid keeps whatever value a new UserInfo holds.
        RtcEngine rtcEngine = RtcCapabilitiesManager.INSTANCE.getRtcEngine();
        int agoraUid;
        io.agora.rtc.models.UserInfo agoraUserInfo = new io.agora.rtc.models.UserInfo();
        if (rtcEngine != null) {
            rtcEngine.getUserInfoByUserAccount(userId, agoraUserInfo);
        }

        //如果断网那么agoraUserInfo插入不进去 那么强制踢出 agoraUid 为0
        agoraUid = agoraUserInfo.uid;
        HttpExtendsKt.getIPost().killRoom(chatRoomInfo.getRoomid() + "", userId, true, agoraUid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>(this) {
            @Override
            public void onSuccess(Boolean s) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.kill_user, true, null);
                }
            }

            @Override
            public boolean onError(int code, Throwable th) {
                if (handlerUserListener != null) {
                    handlerUserListener.onHandlerUserResult(HandlerUserType.kill_user, false, th.getMessage());
                }
                return super.onError(code, th);
            }
        });
    }

    public void switchRoomMode() {
        // Requests the opposite mode: from single mode 1 it asks for 2, and from any other mode it
        // asks for 1.
        HttpExtendsKt.getIPost().updateRoomMode(chatRoomInfo.getRoomid() + "", isSingleMode() ? 2 : 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>(this) {
            @Override
            public void onSuccess(Boolean s) {
                if (s) {
                    // Flipped again from the current mode, not from the value sent, so if another
                    // mode update changed the mode first, this flips from the new value.
                    getChatRoomInfo().mode = isSingleMode() ? 2 : 1;
                }
                if (switchRoomModeListener != null) {
                    switchRoomModeListener.switchRoomResult(s, null);
                }
            }

            @Override
            public boolean onError(int code, Throwable th) {
                if (switchRoomModeListener != null) {
                    switchRoomModeListener.switchRoomResult(false, th.getMessage());
                }
                return super.onError(code, th);
            }
        });
    }

    public boolean isOpenedMikeCharm() {
        return isOpenedMikeCharm;
    }

    public void setOpenedMikeCharm(boolean openedMikeCharm) {
        isOpenedMikeCharm = openedMikeCharm;
        if (mikeCharmOpenedChangeListener != null) {
            mikeCharmOpenedChangeListener.invoke(openedMikeCharm);
        }
    }

    /**
     * Both callbacks are replaced together; passing null for either turns that notification off.
     */
    public void setMikeCharmAndOpenedChangeListener(Function1<Boolean, Unit> openedChange, Function2<Integer, Integer, Unit> mikeCharmChange) {
        this.mikeCharmOpenedChangeListener = openedChange;
        this.mikeCharmChangeListener = mikeCharmChange;
    }

    /**
     * Built on first use with keys 1 to 9 set to 0; for example, a new map reads 0 for key 5, and
     * key 0 exists only after enterRoomSuccess or setMikeCharm(0, x).
     */
    public SparseArray<Integer> getMikeCharm() {
        if (mikeCharm == null) {
            mikeCharm = new SparseArray<>();
            for (int i = 0; i < 9; i++) {
                mikeCharm.append(i + 1, 0);
            }
        }
        return mikeCharm;
    }

    /**
     * put replaces the value of an existing key or adds a new one, so seat numbers outside 0 to 9
     * are stored as well.
     */
    public void setMikeCharm(int no, int charm) {
        getMikeCharm().put(no, charm);
        if (mikeCharmChangeListener != null) {
            mikeCharmChangeListener.invoke(no, charm);
        }
    }

    //是否有发送文本消息权限
    public boolean hasSendMsgPermission() {
        // Reads roomData with no null check, so it expects a room that has been entered; in a
        // silent room only manager styles may send.
        return !roomData.silent || getUserStyle().isManager();
    }

    //房间数据为空或处于静默状态时返回true
    public boolean isClearMsging() {
        // True before any room data arrives as well as in silent rooms.
        return roomData == null || roomData.silent;
    }

    /**
     * A user counts as a manager if they are in the host list or are chatRoomInfo.user; a null id
     * is never a manager.
     */
    public boolean userIsManager(String userID) {
        if (userID == null) {
            return false;
        } else {
            return hostList.contains(new SimpleUser(userID)) || userID.equals(chatRoomInfo.user.id);
        }
    }

    /**
     * Returns the index of the first seat whose user id equals openid; for example, a user sitting
     * on the vip seat gives 9, while an empty id, missing room data or a user who is not seated
     * gives -1.
     */
    public int getMicIndex(String openid) {
        if (TextUtils.isEmpty(openid)) {
            return -1;
        }
        if (roomData == null) {
            return -1;
        }
        List<MicrListBean> list = roomData.getSeats();
        for (int i = 0; i < list.size(); i++) {
            MicrListBean microListBean = list.get(i);
            if (microListBean.user != null) {
                if (openid.equals(microListBean.user.id)) {
                    return i;
                }
                continue;
            }
        }
        return -1;
    }

}
