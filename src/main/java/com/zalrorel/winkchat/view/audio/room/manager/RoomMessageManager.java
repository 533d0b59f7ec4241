/*
 * Keeps the public chat list for a voice room and routes room traffic through it. One shared
 * instance subscribes to the chat room SDK's incoming stream. It turns text, image and custom
 * messages into ChatMessage entries, and hands notification and server custom events to
 * notifyRoomEvent. That method queues events in roomEventCaches until room entry has succeeded and
 * the history pass in enterRoomSuccess has finished. New entries first go into msgListCaches,
 * which showMsgTimer releases one at a time into msgList; once that cache is empty, entries go
 * straight to msgList and the single MsgListChangeCallback is told. Send methods build SDK
 * messages, echo them locally on success and report results to MsgSendCallbacks.
 */
package com.zalrorel.winkchat.view.audio.room.manager;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.RoomMicrUserPhotoBus;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.Video;
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.HexDump;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.SVGAnimationUtils;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.callback.MsgListChangeCallback;
import com.zalrorel.winkchat.view.audio.room.callback.MsgSendCallback;
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback;
import com.zalrorel.winkchat.view.audio.room.callback.RoomFollowMsgCallback;
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent;
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage;
import com.zalrorel.winkchat.view.audio.room.model.ClientDiyMessageContent;
import com.zalrorel.winkchat.view.audio.room.model.ClientDiyMsgType;
import com.zalrorel.winkchat.view.audio.room.model.DynamicExpressionBean;
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent;
import com.zalrorel.winkchat.view.audio.room.model.GifContent;
import com.zalrorel.winkchat.view.audio.room.model.GiftContent;
import com.zalrorel.winkchat.view.audio.room.model.ImageContent;
import com.zalrorel.winkchat.view.audio.room.model.LuckNumContent;
import com.zalrorel.winkchat.view.audio.room.model.MemberInContent;
import com.zalrorel.winkchat.view.audio.room.model.MessageContent;
import com.zalrorel.winkchat.view.audio.room.model.MessageType;
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent;
import com.zalrorel.winkchat.view.audio.room.model.RoomEventCache;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;
import com.zalrorel.winkchat.view.audio.room.model.TextContent;
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsMessage;
import com.zalrorel.winkchat.view.follow.FollowUtil;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * One instance per room session: destroy sets the static field to null, so the next getInstance
 * builds fresh lists, a new timer and a new observer registration.
 */
public class RoomMessageManager {
    private static final String tag = "RoomMessageManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile RoomMessageManager instance;

    /**
     * Only one list listener at a time; registering replaces the previous one.
     */
    private MsgListChangeCallback msgListChangeCallback;

    /**
     * Set to null by destroy, after which registering and unregistering return without doing
     * anything.
     */
    private List<MsgSendCallback> msgSendCallbackList;
    /**
     * Entries the screen shows. removeMsg may swap this for a new list, so a reference taken
     * earlier from getAllMsg can go stale.
     */
    private List<ChatMessage> msgList;
    private ChatRoomService chatRoomService;
    /**
     * Copy-on-write, so the loops over it in notifyRoomEvent and handlerRoomEventCache walk a
     * snapshot even if callbacks register or unregister meanwhile.
     */
    private List<RoomEventCallback> roomEventCallbacks;

    /**
     * Paces the release of msgListCaches into msgList. It is cancelled and set to null as soon as
     * it finds the cache empty, and this instance never builds another.
     */
    private CountDownTimer showMsgTimer;

    private RoomFollowMsgCallback roomFollowMsgCallback;

    /**
     * Holds what HandlerPool.postDelayed returned for the 60-second follow check.
     */
    public  Runnable followMessage = null;
    /**
     * Set when the follow check ends with no callback registered, so that setRoomFollowMsgCallback
     * can show the prompt later.
     */
    private boolean needShowFollowMsg = false;

    /**
     * Gate for live room events: false until enterRoomSuccess has finished or skipped the history
     * pull. While it is false, notifyRoomEvent only queues.
     */
    private boolean handleringHistoryMsg = false;
    /**
     * Events queued while the gate is closed, in arrival order; handlerRoomEventCache replays them
     * and then sets this to null.
     */
    private List<RoomEventCache> roomEventCaches;


    /**
     * Number of 100 ms timer ticks between releases from msgListCaches; the default 3 means one
     * entry every 300 ms.
     */
    private long delayCount = 3;

    public HashMap<String, UserInfo> userMap = new HashMap<>();


    /**
     * Every entry counts as 8 * 1024 against a 2 * 1024 * 1024 budget, so the cache holds at most
     * 2097152 / 8192 = 256 users and drops the least recently used.
     */
    private LruCache<String, UserInfo> userCache = new LruCache<String, UserInfo>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, UserInfo value) {
            return 8 * 1024;
        }
    };


    /**
     * Returns null once the timer has drained the cache, been cancelled by setClearMsging, or
     * destroy has run.
     */
    public CountDownTimer getShowMsgTimer() {
        return showMsgTimer;
    }

    /**
     * Returns the profile last seen for this message's sender id, as stored from sender extensions
     * and by updateSelfUserInfo, so an older message can show a newer profile. It falls back to
     * the message's own info, and returns null when the message has none.
     */
    public UserInfo queryUserInfoByMessage(final ChatMessage msg) {
        UserInfo userInfo = msg.getUserInfo();
        if (userInfo != null) {
            UserInfo _userInfo = userCache.get(userInfo.id);
            if (_userInfo != null) userInfo = _userInfo;
        }

        return userInfo;
    }

    public void setShowMsgTimerDelay(long delay) {
        // Converts milliseconds to 100 ms ticks by integer division: 500 gives 5 ticks and 250
        // gives 2, so the interval is rounded down to a multiple of 100 ms.
        delayCount = delay / 100;
    }

    /**
     * Staging queue in front of msgList. It is non-null from construction until the timer finds it
     * empty or setClearMsging drops it. While it is non-null, addMsg appends here without
     * notifying the screen.
     */
    private List<ChatMessage> msgListCaches;

    public static RoomMessageManager getInstance() {
        // The check outside the lock avoids taking the lock on every call once the instance
        // exists.
        if (instance == null) {
            synchronized (RoomMessageManager.class) {
                if (instance == null) {
                    instance = new RoomMessageManager();
                }
            }
        }
        return instance;
    }


    /**
     * Registers the incoming-message observer at once, so live messages can be queued before the
     * history pull. The timer is created here but only started by handlerRoomEventCache.
     */
    private RoomMessageManager() {
        msgSendCallbackList = new ArrayList<>();
        msgList = new ArrayList<>(500);
        msgListCaches = new ArrayList<>(30);
        chatRoomService = NIMClient.getService(ChatRoomService.class);
        roomEventCallbacks = new CopyOnWriteArrayList<>();
        register(true);

        // A duration of Long.MAX_VALUE keeps the timer ticking until onTick stops it itself.
        showMsgTimer = new CountDownTimer(Long.MAX_VALUE, 100) {
            int count = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Trace with delayCount 3. On the first tick count is 0, so an entry is released,
                // count resets and then becomes 1. Ticks two and three only increment it. The
                // fourth tick sees 3 % 3 == 0 and releases again, so the first entry comes at once
                // and the rest follow every 300 ms.
                if (count % delayCount == 0) {
                    if (msgListCaches != null && !msgListCaches.isEmpty()) {
                        msgList.add(msgListCaches.get(0));
                        msgListCaches.remove(0);
                        notifyDataChange();
                    } else {
                        // Once the cache is drained, setting it to null switches addMsg to
                        // appending directly and notifying. The timer is dropped so later
                        // handlerRoomEventCache calls can't restart it.
                        msgListCaches = null;
                        showMsgTimer.cancel();
                        showMsgTimer = null;
                    }
                    count = 0;
                }
                count++;
            }

            @Override
            public void onFinish() {

            }
        };

    }

    /**
     * Runs for every batch the SDK delivers. Messages from other session types or other rooms are
     * ignored; the room id compared is the current room's id rendered as a string.
     */
    private Observer<List<ChatRoomMessage>> msgObserver = chatRoomMessages -> {
        "chatRoomMessages".equals(this);
        RoomInfoManager roomInfoManager = RoomInfoManager.getInstance(); //快速失败
        if (chatRoomMessages != null && !chatRoomMessages.isEmpty() && roomInfoManager != null) {
            String roomId = roomInfoManager.getChatRoomInfo().roomid + "";
            for (ChatRoomMessage item : chatRoomMessages) {
                if (item.getSessionType() == SessionTypeEnum.ChatRoom && TextUtils.equals(item.getSessionId(), roomId)) {

                    // Notification attachments skip sender parsing and go straight to
                    // notifyRoomEvent with the notification type's value and no custom data.
                    if (item.getAttachment() instanceof ChatRoomNotificationAttachment) {

                        NotificationType type = ((ChatRoomNotificationAttachment) item.getAttachment()).getType();
                        LogUtil.e("通知", type.name());

                        notifyRoomEvent(type.getValue(), item.getAttachment(), null);

                    } else {
                        UserInfo userInfo = null;
                        // The sender's profile travels as a JSON string under userInfo in the
                        // sender extension. Every profile that parses refreshes userCache, even
                        // for message types that are then ignored.
                        ChatRoomMessageExtension ext = item.getChatRoomMessageExtension();
                        if (ext != null) {
                            Map<String, Object> map = ext.getSenderExtension();
                            if (map != null) {
                                String userInfoStr = (String) map.get("userInfo");
                                if (!TextUtils.isEmpty(userInfoStr)) {
                                    userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
                                    if (userInfo != null) {
                                        userCache.put(userInfo.id, userInfo);
                                    }
                                }
                            }
                        }
                        // Text and image messages need that profile; without it the message is
                        // dropped, the sender and room are logged, and a caught exception is
                        // reported.
                        switch (item.getMsgType()) {
                            case text:
                                if (userInfo == null) {
                                    LogUtil.e(tag, "发送者：" + item.getFromAccount() + ";" + item.getFromNick());
                                    LogUtil.e(tag, "当前聊天室：" + roomId);
                                    CrashReport.postCatchedException(new Exception("聊天室text消息中携带的userInfo为空"));
                                } else
                                    addTextMsg(item);
                                break;
                            case image:
                                if (userInfo == null) {
                                    LogUtil.e(tag, "发送者：" + item.getFromAccount() + ";" + item.getFromNick());
                                    LogUtil.e(tag, "当前聊天室：" + roomId);
                                    CrashReport.postCatchedException(new Exception("聊天室text消息中携带的userInfo为空"));
                                    break;
                                }
                                addImgMsg(item);
                                break;
                            case custom:
                                // Custom messages are parsed from the raw attachment string. Any
                                // failure while parsing or handling is reported rather than thrown
                                // back into the observer, and the rest of the batch still runs.
                                String remoteJson = item.getAttachStr();
                                LogUtil.e("自定义通知", remoteJson);
                                if (TextUtils.isEmpty(remoteJson)) break;
                                try {
                                    parseCustomMessage(remoteJson, userInfo, item.getRemoteExtension());
                                } catch (Throwable throwable) {
                                    CrashReport.postCatchedException(throwable);

                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * true subscribes msgObserver and false removes it; the constructor and destroy are the
     * callers.
     */
    private void register(boolean register) {

        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(msgObserver, register);

    }

    private ChatRoomBean getChatRoomInfo() {
        return RoomInfoManager.getInstance().getChatRoomInfo();
    }

    /**
     * Room id as a string, the form the chat room calls here take.
     */
    private String getRoomId() {

        return getChatRoomInfo().getRoomid() + "";
    }

    public RoomUserStyle getUserStyle() {
        return RoomInfoManager.getInstance().getUserStyle();
    }

    //设置禁言状态
    public void setClearMsging(boolean clearMsging) {
        // Returns early when the flag already matches, so a repeated toggleSilent event adds no
        // second notice.
        if (RoomInfoManager.getInstance().getRoomData().silent == clearMsging) return;
        RoomInfoManager.getInstance().getRoomData().silent = clearMsging;

        String msg = SampleApplicationLike.getApp().getString(clearMsging ? R.string.Live_ChatClosed : R.string.Live_PublicScreenOpened);

        // Turning silence on empties the shown list, discards any queued entries and stops the
        // timer, so later addMsg calls append directly. Turning it off leaves the list as it is.
        if (clearMsging) {
            msgList.clear();
            if (msgListCaches != null) {
                if (showMsgTimer != null) {
                    showMsgTimer.cancel();
                    showMsgTimer = null;
                }
                msgListCaches.clear();
                msgListCaches = null;
            }

        }

        // The notice gets past addMsg's silence filter because NoticeContent is not one of the
        // user chat types that checkMsgContent blocks.
        NoticeContent content = new NoticeContent(SampleApplicationLike.getApp().getString(R.string.Live_SystemNotification), msg);
        ChatMessage chatMessage = new ChatMessage(null, false);
        chatMessage.setMessage(MessageType.NOTICE, content);
        addMsg(chatMessage);
    }

    public boolean isClearMsging() {
        // Treats a missing room manager as silenced, so the batch addMsg and sendDiyMsg filter
        // user chat when no room is loaded.
        if (RoomInfoManager.getInstance() == null) {
            return true;
        }

        return RoomInfoManager.getInstance().isClearMsging();
    }


    /**
     * Schedules a one-off check 60 * 1000 ms later on the HandlerPool default queue. It asks the
     * server whether the user follows the room owner and, if not, shows the follow prompt at once
     * or defers it through needShowFollowMsg.
     */
    public void followMsgCountDown() {

        followMessage = HandlerPool.INSTANCE.postDelayed(60 * 1000L, () -> {
            if (RoomInfoManager.getInstance() == null) return;
            // The request takes the user ids as a JSON array string, here holding only the owner's
            // id.
            String jsonUtepeerIds = "[\"" + getChatRoomInfo().user.id + "\"]";
            HttpExtendsKt.startRequest(RoomInfoManager.getInstance(), HttpExtendsKt.getIPost().rxGetFollowPeerState(jsonUtepeerIds), dsl -> {
                dsl.success(data -> {
                    // Each stage checks the room manager again, since the room may have been left
                    // during the delay or while the request ran.
                    if (RoomInfoManager.getInstance() == null) return Unit.INSTANCE;
                    // Only the first result entry is read; a null or empty result does nothing.
                    if (data == null || data.size() < 1)
                        return Unit.INSTANCE;

                    if (!FollowUtil.INSTANCE.isFollow(data.get(0).getFollow_state())) {
                        if (roomFollowMsgCallback != null) {
                            roomFollowMsgCallback.showFollowMsg(getChatRoomInfo().user);
                        } else
                            needShowFollowMsg = true;
                    }


                    return Unit.INSTANCE;
                });

                return Unit.INSTANCE;
            });
        }, "default");
    }

    public void setRoomFollowMsgCallback(RoomFollowMsgCallback roomFollowMsgCallback) {
        // Setting a callback also shows a deferred follow prompt once and clears the flag. Passing
        // null only clears the callback.
        this.roomFollowMsgCallback = roomFollowMsgCallback;
        if (roomFollowMsgCallback != null && needShowFollowMsg) {
            if(RoomInfoManager.getInstance() == null) return;
            if(getChatRoomInfo() == null) return;
            needShowFollowMsg = false;
            roomFollowMsgCallback.showFollowMsg(getChatRoomInfo().user);
        }
    }

    public void registerMsgSendCallback(MsgSendCallback msgSendCallback) {
        if (msgSendCallbackList == null) {
            return;
        }

        // Duplicate registrations are ignored.
        if (!msgSendCallbackList.contains(msgSendCallback)) {
            msgSendCallbackList.add(msgSendCallback);
        }
    }

    public void unregisterMsgSendCallback(MsgSendCallback msgSendCallback) {
        if (msgSendCallbackList == null) {
            return;
        }

        msgSendCallbackList.remove(msgSendCallback);
    }

    /**
     * Delivers on the main thread, because the single value is emitted where it is subscribed; the
     * Disposable is handed to RoomInfoManager. code is Integer.MAX_VALUE on success,
     * Integer.MIN_VALUE on an exception, and otherwise the SDK failure code from sendMsg.
     */
    private void notifyMsgSendResult(int code, ChatRoomMessage msg) {
        if (msgSendCallbackList != null && !msgSendCallbackList.isEmpty()) {
            RoomInfoManager.getInstance().add(Observable.just(code).subscribeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                for (MsgSendCallback msgSendCallback : msgSendCallbackList) {
                    msgSendCallback.onSendMsgResult(integer, msg);
                }
            }, throwable -> {
                CrashReport.postCatchedException(throwable);
            }));
        }
    }

    public void registerRoomEventCallback(RoomEventCallback msgSendCallback) {
        if (roomEventCallbacks == null) {
            return;
        }

        if (!roomEventCallbacks.contains(msgSendCallback)) {
            roomEventCallbacks.add(msgSendCallback);
        }
    }

    public void unregisterRoomEventCallback(RoomEventCallback msgSendCallback) {
        if (roomEventCallbacks == null || roomEventCallbacks.isEmpty()) {
            return;
        }
        roomEventCallbacks.remove(msgSendCallback);
    }

    /**
     * Central dispatch for room events from SDK notifications and server custom messages. Once
     * room entry has succeeded and the history pass is done, the event is handled internally,
     * passed to RoomInfoManager and then given to each RoomEventCallback on the main thread.
     * Before that, it is queued unchanged for handlerRoomEventCache.
     */
    private void notifyRoomEvent(int code, MsgAttachment attachment, Pair<JSONObject, UserInfo> customData) {

        if (RoomInfoManager.getInstance().isEnterRoomSuccess() && handleringHistoryMsg) {
            // Codes without a matching AppRoomEvent skip handlerMsg but still reach
            // RoomInfoManager and the callbacks.
            AppRoomEvent appRoomEvent = AppRoomEvent.typeOfValue(code);
            if (appRoomEvent != null) {
                handlerMsg(appRoomEvent, customData);
            }

            RoomInfoManager.getInstance().handlerRoomEvent(code, attachment, customData);

            if (roomEventCallbacks != null && !roomEventCallbacks.isEmpty()) {

                // On the main thread the callbacks run inline. From other threads the event hops
                // to the main thread through Rx, so callbacks may see it after this method
                // returns.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    for (RoomEventCallback callback : roomEventCallbacks) {
                        callback.onEvent(code, attachment, customData);
                    }
                } else {
                    RoomInfoManager.getInstance().add(Observable.just(new Pair<>(code, attachment))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
                                for (RoomEventCallback callback : roomEventCallbacks) {
                                    callback.onEvent(event.first, event.second, customData);
                                }
                            }, throwable -> {
                                CrashReport.postCatchedException(throwable);
                            }));
                }
            }

        } else {
            if (roomEventCaches == null) {
                roomEventCaches = new ArrayList<>(10);
            }

            roomEventCaches.add(new RoomEventCache(code, attachment, customData));
        }
    }

    /**
     * Releases queued work once both conditions hold: it starts the timer for msgListCaches and
     * replays queued room events. Callers set handleringHistoryMsg first; if room entry hasn't
     * succeeded yet, this does nothing and a later call must repeat it.
     */
    public void handlerRoomEventCache() {
        if (RoomInfoManager.getInstance().isEnterRoomSuccess() && handleringHistoryMsg) {
            if (showMsgTimer != null) {
                showMsgTimer.start();
            }

            if (roomEventCaches != null && !roomEventCaches.isEmpty()) {
                if (roomEventCallbacks != null && !roomEventCallbacks.isEmpty()) {
                    // delay shifts every emission by 300 ms and keeps their order, so queued
                    // events replay in arrival order on the main thread. Live events arriving in
                    // that window are dispatched at once and can be handled before them. The queue
                    // is set to null only on completion, and it stays queued when no callback is
                    // registered.
                    RoomInfoManager.getInstance().add(Observable.fromIterable(roomEventCaches).flatMap(roomEventCache -> {
                        return Observable.just(roomEventCache);
                    }).delay(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(roomEventCache -> {
                                AppRoomEvent appRoomEvent = AppRoomEvent.typeOfValue(roomEventCache.code);
                                if (appRoomEvent != null) {
                                    handlerMsg(appRoomEvent, roomEventCache.customData);
                                }
                                RoomInfoManager.getInstance().handlerRoomEvent(roomEventCache.code, roomEventCache.attachment, roomEventCache.customData);
                                for (RoomEventCallback callback : roomEventCallbacks) {
                                    callback.onEvent(roomEventCache.code, roomEventCache.attachment, roomEventCache.customData);
                                }
                            }, throwable -> {
                                CrashReport.postCatchedException(throwable);
                            }, () -> {
                                roomEventCaches = null;
                            }));
                }
            }
        }
    }

    /**
     * Internal handling for server events. customData.first is the event JSON and dataJson is its
     * data object; each case reads its own keys, and events not listed do nothing here.
     */
    public void handlerMsg(AppRoomEvent appRoomEvent, Pair<JSONObject, UserInfo> customData) {
        JSONObject json = customData.first;
        JSONObject dataJson = json.getJSONObject("data");
        switch (appRoomEvent) {  //内部处理

            case kick: {
                // The user object names who was kicked. When it is this user and the room screen
                // is still alive, a toast is shown and killMe is called with 3000; otherwise
                // killMe is called with 0.
                UserInfo senderUser = json.getObject("user", UserInfo.class);

                boolean isMe = UserManager.getInstance().isMe(senderUser.id);
                if (isMe) {
                    Activity activity = AppManager.getAppManager().findActivity(AudioRoomActivity.class);
                    if (activity != null && activity instanceof BaseAudioRoomActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        if (!baseActivity.isOnFinish()) {
                            baseActivity.showCustomToast(activity.getString(R.string.Live_MemberBeKill));
                            RoomInfoManager.getInstance().getRoomEnterAndExitManager().killMe(3000);
                            return;
                        }
                    }

                    // Reached when the room activity is missing, isn't a BaseAudioRoomActivity, or
                    // is finishing.
                    RoomInfoManager.getInstance().getRoomEnterAndExitManager().killMe(0);
                } else {
                    ChatMessage msg = new ChatMessage(null, false);
                    msg.setMessage(MessageType.NOTICE, new NoticeContent(senderUser.name + SampleApplicationLike.getApp().getString(R.string.Live_KickedOutOfRoom))); // 被踢出房间
                    addMsg(msg);
                }

                break;
            }

            case toggleSilent:
                setClearMsging(json.getBooleanValue("silent"));
                break;

            case enter: {
                // Entries flagged recovery produce no member-in line and no notice.
                boolean recovery = json.getBooleanValue("recovery");
                if (recovery) return;

                Context context = SampleApplicationLike.getApp();
                UserInfo senderUser = json.getObject("user", UserInfo.class);
                if (senderUser == null) break;
                memberIn(senderUser);
                ChatRoomBean roomBean = getChatRoomInfo();
                // 群主恢复之后的通知
                if (roomBean != null && !roomBean.fromCreate && senderUser.id.equals(roomBean.user.id)) {
                    addNoticeMsg(context.getString(R.string.Live_SystemNotification), context.getString(R.string.Live_RoomOnwerBack, senderUser.name));
                }

            }
            break;

            case edited: {
                ChatRoomBean chatRoomBean = json.getObject("room", ChatRoomBean.class);
                if (chatRoomBean != null && !TextUtils.isEmpty(chatRoomBean.announcement)) {
                    NoticeContent noticeContent = new NoticeContent(SampleApplicationLike.getApp().getString(R.string.Live_PlayIntroduce), chatRoomBean.announcement); //"房间介绍"
                    ChatMessage msg = new ChatMessage(null, false);
                    msg.setMessage(MessageType.NOTICE, noticeContent);
                    addMsg(msg);
                }
            }
            break;
            case imShowLuckyBag: {
                // giftImg is removed from data before the conversion to FuDaiContent and converted
                // to Video on its own. The removal also changes the event JSON that
                // RoomInfoManager and the callbacks receive afterwards.
                JSONObject giftImg = dataJson.getJSONObject("giftImg");
                dataJson.remove("giftImg");
                FuDaiContent content = dataJson.toJavaObject(FuDaiContent.class);
                if (giftImg != null) {
                    content.setGiftImg(giftImg.toJavaObject(Video.class));
                }
                addFudaiMsg(content, customData.second);
            }
            break;

            case expression: {

                // Types above 100 and entries without an imageUrl are ignored; gifUrl may be null.
                int type = dataJson.getIntValue("type");
                if (type > 100) {
                    return;
                }

                String imgUrl = dataJson.getString("imageUrl");
                if (TextUtils.isEmpty(imgUrl))
                    return;
                String gifUrl = dataJson.getString("gifUrl");
                GifContent content = new GifContent();
                content.gifUrl = gifUrl;
                content.imgUrl = imgUrl;
                //互动表情按gif类型显示，附带extMap参数
                Map<String, Object> extMap = (Map<String, Object>) customData.first.get("extMap---");
                addGifMsg(content, customData.second, extMap);
            }

            break;

            case imShowGift: {
                GiftContent giftContent = new GiftContent();
                giftContent.fromName = dataJson.getString("fromName");
                giftContent.fromId = dataJson.getString("fromId");

                // A malformed to object is reported and skipped, leaving to null, so the gift line
                // is still shown with toName.
                try {
                    JSONObject toObj = dataJson.getJSONObject("to");
                    if (toObj != null) {
                        giftContent.to = toObj.toJavaObject(UserInfo.class);
                    }
                } catch (Exception e) {
                    AnyExtendFunKt.upload(e);
                }
                giftContent.toName = dataJson.getString("toName");
                giftContent.giftName = dataJson.getString("giftName");
                giftContent.giftNum = dataJson.getIntValue("num");
                // giftImg is optional; when the key is absent, the content's giftImg is left
                // unset.
                if (dataJson.containsKey("giftImg")) {
                    JSONObject giftImg = dataJson.getJSONObject("giftImg");
                    giftContent.giftImg = giftImg.toJavaObject(Video.class);
                }
                addGiftMsg(giftContent, customData.second);
            }
            break;

            case userdatamodify: { // 展示效果之类的改变
                // Publishes two bus events. The first carries the avatar animation looked up from
                // the user's effect map, with 1 when an animation id was found and 0 otherwise.
                // The second carries the user's small avatar URL and id.
                User user = json.getObject("user", User.class);
                String avatarSVGAnimById = SVGAnimationUtils.getAvatarSVGAnimById(user.effect_map.getAvatar());
                GoodsDressUpUse dressUpUse = new GoodsDressUpUse(avatarSVGAnimById, user.id,
                        !TextUtils.isEmpty(avatarSVGAnimById) ? 1 : 0);
                RxBus2.getInstance().post(dressUpUse);
                RxBus2.getInstance().post(new RoomMicrUserPhotoBus(user.photo.small_url, user.id));

            }
            break;
        }
    }

    /**
     * Lets a guest's first enter event count as the guest's own entry: memberIn takes the self
     * branch once and then clears this.
     */
    private boolean guestFirst = true;

    /**
     * Adds the member-in output for an enter event. Another user's entry, or any entry after a
     * guest's first, becomes a plain line. This user's own entry, or a guest's first, becomes the
     * welcome sequence: system notice, room introduction when set, welcome line, and then a
     * chat-closed notice if silenced.
     */
    private void memberIn(UserInfo user) {
        String id = user.id;
        String nickName = user.name;
        if (!UserManager.getInstance().isMe(id) && (getUserStyle() != RoomUserStyle.GUEST || !guestFirst)) {
            //普通人
            ChatMessage chatMessage = new ChatMessage(user, false);
            MemberInContent appMsgContent = new MemberInContent();
            // An empty id marks an anonymous entrant, shown under the anonymous label.
            appMsgContent.isGuest = TextUtils.isEmpty(id);
            if (appMsgContent.isGuest) {
                appMsgContent.nickName = SampleApplicationLike.getApp().getString(R.string.Live_Anonymous); //"匿名"
            } else {
                appMsgContent.nickName = nickName;
            }
            appMsgContent.userId = id;

            chatMessage.setMessage(MessageType.MEMBER_IN, appMsgContent);
            addMsg(chatMessage);

        } else {
            guestFirst = false;
            //自己.
            //欢迎自己进去
            ChatMessage chatMessageWel = new ChatMessage(user, false);
            MemberInContent memberInContent = new MemberInContent();
            // In this branch the label depends on whether this viewer is a guest, not on the
            // entering user's id.
            memberInContent.isGuest = getUserStyle() == RoomUserStyle.GUEST;
            if (memberInContent.isGuest) {
                memberInContent.nickName = SampleApplicationLike.getApp().getString(R.string.Live_Anonymous); //"匿名"
                memberInContent.userId = "";
            } else {
                memberInContent.nickName = UserManager.getInstance().getUserInfo().name;
                memberInContent.userId = UserManager.getInstance().getUserId();
            }

            chatMessageWel.setMessage(MessageType.MEMBER_IN, memberInContent);

            try {
                ChatMessage systemNotice = null;
                ChatMessage g = null;
                // If the configured announcement or the room info can't be read, the catch falls
                // back to the welcome line alone.
                NoticeContent content = new NoticeContent(SampleApplicationLike.getApp().getString(R.string.Live_SystemNotification), Config.getConfig().getResult().getRoom().announcement);
                systemNotice = new ChatMessage(user, false);
                systemNotice.setMessage(MessageType.NOTICE, content);

                if (!TextUtils.isEmpty(getChatRoomInfo().announcement)) {
                    NoticeContent gameContent = new NoticeContent(SampleApplicationLike.getApp().getString(R.string.Live_PlayIntroduce), getChatRoomInfo().announcement);
                    g = new ChatMessage(user, false);
                    g.setMessage(MessageType.NOTICE, gameContent);
                    // Added as one batch so the entries keep this order and, when no cache is
                    // active, the screen is notified once.
                    addMsg(systemNotice, g, chatMessageWel);
                } else {
                    addMsg(systemNotice, chatMessageWel);
                }

            } catch (Throwable t) {
                addMsg(chatMessageWel);
            }

            if (isClearMsging()) {
                NoticeContent noticeContent = new NoticeContent(SampleApplicationLike.getApp().getString(R.string.Live_SystemNotification), SampleApplicationLike.getApp().getString(R.string.Live_ChatClosed)); //"聊天已经关闭"
                ChatMessage chatMessageClose = new ChatMessage(user, false);
                chatMessageClose.setMessage(MessageType.NOTICE, noticeContent);
                addMsg(chatMessageClose);

            }


        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void registerMsgListChangeCallback(MsgListChangeCallback msgListChangeCallback) {
        this.msgListChangeCallback = msgListChangeCallback;
    }

    /** Only the screen that is registered unregisters: a room screen closing late leaves the next one's. */
    public void unregisterMsgListChangeCallback(MsgListChangeCallback msgListChangeCallback) {
        if (this.msgListChangeCallback == msgListChangeCallback) this.msgListChangeCallback = null;
    }


    private void notifyDataChange() {
        if (msgListChangeCallback != null) {
            // Passes the live msgList, not a copy.
            msgListChangeCallback.onMsgListChange(msgList);
        }
    }

    private boolean checkMsg(ChatMessage message) {
        if (message == null)
            return false;
        return checkMsgContent(message.getContent());
    }

    /**
     * true means the content may pass while chat is silenced. null and the four user chat types
     * (image, text, GIF, Chromons) give false; everything else, such as notices, gifts and
     * member-in lines, gives true.
     */
    private boolean checkMsgContent(MessageContent content) {
        if (content == null) {
            return false;
        }

        if (!(content instanceof ImageContent) && !(content instanceof TextContent) && !(content instanceof GifContent) && !(content instanceof ChromonsMessage)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * While silenced, a message passes only if its content is allowed or its sender is a room
     * manager. Any exception, for example a null message or a null sender on a blocked type, is
     * swallowed and the message is dropped.
     */
    public void addMsg(ChatMessage msg) {
        try {
            if (RoomInfoManager.getInstance() != null) {
                if (isClearMsging() && !checkMsg(msg) && !RoomInfoManager.getInstance().userIsManager(msg.getUserInfo().id))
                    return;
            }

            // Queued entries wait for the timer and trigger no notification; otherwise the entry
            // is shown at once.
            if (msgListCaches != null) {
                msgListCaches.add(msg);
            } else if (msgList != null) {
                msgList.add(msg);
                notifyDataChange();
            }
        } catch (Exception e) {
        }

    }


    /**
     * Batch form with the same silence rule but no manager exemption. In direct mode it notifies
     * once after the loop, even when every entry was filtered out.
     */
    public void addMsg(ChatMessage... msg) {
        if (msgListCaches != null) {
            for (int i = 0; i < msg.length; i++) {
                if (!isClearMsging() || checkMsg(msg[i]))
                    msgListCaches.add(msg[i]);

            }
        } else {
            for (int i = 0; i < msg.length; i++) {
                if (!isClearMsging() || checkMsg(msg[i]))
                    msgList.add(msg[i]);
            }
            notifyDataChange();
        }

    }

    /**
     * 添加文本消息
     *
     */
    public void addTextMsg(ChatRoomMessage msg) {
        ChatRoomMessageExtension ext = msg.getChatRoomMessageExtension();
        Map<String, Object> map = ext.getSenderExtension();
        // Returns without adding when the sender extension is empty or its userInfo doesn't parse.
        if (map == null || map.isEmpty()) return;
        String userInfoStr = (String) map.get("userInfo");
        UserInfo userInfo;
        userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
        if (userInfo == null) return;
        // The flag here is true when the sender is the room owner, judged by the room info's user
        // id; an empty sender id gives false.
        boolean isSelf = !TextUtils.isEmpty(userInfo.id) && userInfo.id.equals(getChatRoomInfo().user.id);
        ChatMessage chatMessage = new ChatMessage(userInfo, isSelf);
        chatMessage.extMap = msg.getRemoteExtension();
        // Empty text whose remote extension has type 100 becomes a Chromons entry built from
        // result. Any other empty text falls through as an empty text line.
        if (TextUtils.isEmpty(msg.getContent())) {
            Map<String, Object> senderExtMap = msg.getRemoteExtension();
            if (senderExtMap != null && senderExtMap.containsKey("type") && ((int) senderExtMap.get("type") == 100)) {
                ChromonsMessage content = new ChromonsMessage((String) senderExtMap.get("result"));
                chatMessage.setMessage(MessageType.CHROMONS, content);
                addMsg(chatMessage);
                return;
            }
            /***********************************彩蛋信息*********************************************/
        }
        TextContent content = new TextContent();
        content.content = msg.getContent();
        chatMessage.setMessage(MessageType.TEXT, content);
        addMsg(chatMessage);
    }

    /**
     * 添加图片消息
     *
     */
    public void addImgMsg(ChatRoomMessage msg) {

        // Ignores any attachment that isn't an image.
        if (!(msg.getAttachment() instanceof ImageAttachment))
            return;
        ImageAttachment attachment = (ImageAttachment) msg.getAttachment();

        String userInfoStr = (String) msg.getChatRoomMessageExtension().getSenderExtension().get("userInfo");

        UserInfo userInfo = null;
        userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);

        boolean isSelf = TextUtils.equals(userInfo.id, getChatRoomInfo().user.id);
        ChatMessage chatMessage = new ChatMessage(userInfo, isSelf);
        chatMessage.extMap = msg.getRemoteExtension();
        ImageContent imageContent = new ImageContent();
        // An attachment already marked transferred uses the local thumbnail path at once.
        // Otherwise the attachment is downloaded first and the entry is added in the callback, so
        // it can land after messages that arrived later.
        if (msg.getAttachStatus() == AttachStatusEnum.transferred) {
            //附件已近下载
            imageContent.imgUrl = attachment.getThumbPath();
            imageContent.imgUrlBig = attachment.getUrl();
            imageContent.width = attachment.getWidth();
            imageContent.height = attachment.getHeight();
            chatMessage.setMessage(MessageType.IMAGE, imageContent);
            addMsg(chatMessage);

        } else {
            //附件没有下载
            NIMClient.getService(MsgService.class).downloadAttachment(msg, true).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object param) {
                    imageContent.imgUrl = attachment.getThumbPath();
                    imageContent.imgUrlBig = attachment.getUrl();
                    imageContent.width = attachment.getWidth();
                    imageContent.height = attachment.getHeight();
                    chatMessage.setMessage(MessageType.IMAGE, imageContent);
                    addMsg(chatMessage);
                }

                @Override
                public void onFailed(int code) {
                    // On failure the remote thumbnail URL is used and width and height stay unset;
                    // onException takes the same path with code 0.
                    imageContent.imgUrl = attachment.getThumbUrl();
                    imageContent.imgUrlBig = attachment.getUrl();
                    chatMessage.setMessage(MessageType.IMAGE, imageContent);
                    addMsg(chatMessage);
                }

                @Override
                public void onException(Throwable exception) {
                    this.onFailed(0);
                }
            });
        }
    }


    /**
     * 添加礼物对象
     *
     */
    public void addGiftMsg(GiftContent content, UserInfo senderUser) {

        // A missing room info or sender is reported but doesn't stop the gift line. The host flag
        // is then false, because an empty owner id or an empty sender id never matches the other.
        String chatRoomOwnerId = getChatRoomInfo() != null && getChatRoomInfo().user != null ? getChatRoomInfo().user.id : "";
        String senderUserId = senderUser != null ? senderUser.id : "";
        if (getChatRoomInfo() == null || senderUser == null) {
            AnyExtendFunKt.upload(new RuntimeException("getChatRoomInfo==" + StringExtendFunKt.toJson(getChatRoomInfo())
                    + "    senderInfo==" + StringExtendFunKt.toJson(senderUser)));
        }
        boolean isHost = !TextUtils.isEmpty(chatRoomOwnerId) && TextUtils.equals(chatRoomOwnerId, senderUserId);
        ChatMessage chatMessage = new ChatMessage(senderUser, isHost);
        chatMessage.setMessage(MessageType.GIFT, content);
        addMsg(chatMessage);
    }

    public void addFudaiMsg(FuDaiContent content, UserInfo senderUser) {
        // Here and in addGifMsg the flag is true when the sender is the room owner; a null sender
        // or null room info throws to the caller.
        boolean isSelf = senderUser.id.equals(getChatRoomInfo().user.id);
        ChatMessage chatMessage = new ChatMessage(senderUser, isSelf);
        chatMessage.setMessage(MessageType.FUDAI, content);
        addMsg(chatMessage);
    }


    public void addGifMsg(GifContent contetn, UserInfo senderUser, Map<String, Object> extend) {
        boolean isSelf = senderUser.id.equals(getChatRoomInfo().user.id);
        ChatMessage chatMessage = new ChatMessage(senderUser, isSelf);
        chatMessage.extMap = extend;
        chatMessage.setMessage(MessageType.GIF, contetn);
        addMsg(chatMessage);
    }

    public void addDiyMsg(MessageType messageType, ClientDiyMessageContent content, UserInfo userInfo, Map<String, Object> t) {
        // Unlike the other add methods, this one sets the flag by comparing the sender with the
        // current user.
        boolean isSelf = UserManager.getInstance().isMe(userInfo.id);
        ChatMessage chatMessage = new ChatMessage(userInfo, isSelf);
        chatMessage.extMap = t;
        chatMessage.setMessage(messageType, content);
        addMsg(chatMessage);
    }


    /**
     * 添加人员进入房间消息
     *
     */
    public void addMemberInMsg(String nickName, String userId) {
        MemberInContent content = new MemberInContent();
        // An empty userId marks the entrant as a guest; the nickname is stored as given, even when
        // empty.
        if (TextUtils.isEmpty(userId)) {
            content.isGuest = true;
        }
        ChatMessage chatMessage = new ChatMessage(null, false);
        content.nickName = nickName;
        content.userId = userId;
        chatMessage.setMessage(MessageType.MEMBER_IN, content);
        addMsg(chatMessage);
    }

    /**
     * 添加公告消息
     *
     */
    public void addNoticeMsg(String title, String notice) {
        // Failures are reported instead of thrown.
        try {
            ChatMessage chatMessage = new ChatMessage(null, false);
            NoticeContent content = new NoticeContent(title, notice);
            chatMessage.setMessage(MessageType.NOTICE, content);
            addMsg(chatMessage);
        } catch (Throwable t) {
            CrashReport.postCatchedException(t);
        }

    }

    private void addLocalImgMsg(ImageContent imageContent) {
        // Local echoes after a successful send use the current user's profile, and their flag is
        // true when the current user is the room owner.
        ChatMessage chatMessage = new ChatMessage(UserManager.getInstance().getUserInfo(), UserManager.getInstance().isMe(getChatRoomInfo().user.id));
        chatMessage.setMessage(MessageType.IMAGE, imageContent);
        addMsg(chatMessage);
    }

    private void addLocalTxtMsg(String msg) {
        TextContent content = new TextContent();
        content.content = msg;

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The clone, not the shared current-user object, goes into the entry.
        userInfo = userInfo.clone();

        ChatMessage chatMessage = new ChatMessage(userInfo, UserManager.getInstance().isMe(getChatRoomInfo().user.id));
        chatMessage.setMessage(MessageType.TEXT, content);
        addMsg(chatMessage);
    }

    private void addLocalChromonsMsg(String gif) {
        ChatMessage chatMessage = new ChatMessage(UserManager.getInstance().getUserInfo(), UserManager.getInstance().isMe(getChatRoomInfo().user.id));
        ChromonsMessage content = new ChromonsMessage(gif);
        chatMessage.setMessage(MessageType.CHROMONS, content);
        addMsg(chatMessage);
    }

    /**
     * 获取当前所有消息
     *
     */
    public List<ChatMessage> getAllMsg() {
        // The live list; removeMsg may swap it for a new one.
        return msgList;
    }

    /**
     * 根据类型获取消息
     *
     */
    public List<ChatMessage> getMsg(MessageType messageType) {
        // Returns a new list of the entries of that type in display order; entries still waiting
        // in msgListCaches are not included.
        List<ChatMessage> subMsgList = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            ChatMessage chatMessage = msgList.get(i);
            if (chatMessage.getType() == messageType) {
                subMsgList.add(chatMessage);
            }
        }

        return subMsgList;
    }

    /**
     * 移除消息
     *
     */
    public void removeMsg(MessageType messageType) {
        if (msgList == null) {
            return;
        }

        // Rebuilds the list without entries of that type, and swaps the reference and notifies
        // only if something was removed.
        List<ChatMessage> subMsgList = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            ChatMessage chatMessage = msgList.get(i);
            if (chatMessage.getType() != messageType) {
                subMsgList.add(chatMessage);
            }
        }

        if (subMsgList.size() == msgList.size()) {
            return;
        }

        msgList = subMsgList;
        notifyDataChange();
    }

    /**
     * Hex MD5 of the profile JSON last pushed by updateSelfUserInfo.
     */
    private String userInfoMd5 = null;

    /**
     * Reused across calls; digest() resets it for the next update.
     */
    private MessageDigest md5 = null;

    /**
     * Pushes the current user's nick, avatar and profile JSON into the room member record, but
     * only when the hash of that JSON differs from the last one. If MD5 is unavailable,
     * updateUserInfo stays true and every call pushes.
     */
    public void updateSelfUserInfo() {
        Gson gson = new Gson();
        String userInfoStr = gson.toJson(UserManager.getInstance().getUserInfo());

        boolean updateUserInfo = true;
        RequestCallback<Void> requestCallback = new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        };
        try {

            if (md5 == null) {
                md5 = MessageDigest.getInstance("MD5");
            }

            md5.update(userInfoStr.getBytes());
            byte[] sign = md5.digest();
            String signStr = HexDump.toHex(sign);
            if (!signStr.equals(userInfoMd5)) {
                updateUserInfo = true;
                userInfoMd5 = signStr;
            } else {
                updateUserInfo = false;
            }

        } catch (NoSuchAlgorithmException e) {
        }

        // 用户信息未变化时不重复更新
        if (updateUserInfo) {
            InvocationFuture<Void> future;
            // The anonymous ChatRoomMemberUpdate fills its fields in an instance initializer,
            // which runs during construction before the update is sent.
            future = NIMClient.getService(ChatRoomService.class).updateMyRoomRole(getRoomId(), new ChatRoomMemberUpdate() {
                {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    setNick(userInfo.name);
                    setAvatar(userInfo.photo.small_url);
                    // A copy parsed from the serialized profile, with tags and gift_history set to
                    // null, goes into the extension, so the shared profile keeps those fields. The
                    // full profile goes into userCache.
                    UserInfo userInfoCopy = gson.fromJson(userInfoStr, UserInfo.class);
                    userInfoCopy.tags = null;
                    userInfoCopy.gift_history = null;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userInfo", gson.toJson(userInfoCopy));

                    userCache.put(userInfo.id, userInfo);
                    setExtension(map);
                }
            }, false, null);

            // The outcome is not acted on; the callback bodies are empty.
            future.setCallback(requestCallback);
        }

    }

    /**
     * Common send path. A null message is ignored, and a guest is shown the login prompt with
     * nothing sent. Otherwise the user's coin, charm and VIP levels are added to the remote
     * extension, creating it if needed.
     */
    private void sendMsg(ChatRoomMessage chatRoomMessage) {
        if (chatRoomMessage == null)
            return;
        if (getUserStyle() == RoomUserStyle.GUEST) {
            UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity());
            return;
        }


        Map<String, Object> remoteExtension = chatRoomMessage.getRemoteExtension();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            if (remoteExtension == null) remoteExtension = new HashMap<>();
            remoteExtension.put("coinlv", userInfo.coinlv);
            remoteExtension.put("charmlv", userInfo.charmlv);
            remoteExtension.put("viplv", userInfo.viplvl);
            chatRoomMessage.setRemoteExtension(remoteExtension);
        }

        chatRoomService.sendMessage(chatRoomMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // After destroy, msgList is null and nothing is echoed or reported.
                if (msgList == null)
                    return;
                switch (chatRoomMessage.getMsgType()) {
                    case text: {
                        /***********************************彩蛋信息*********************************************/
                        if (TextUtils.isEmpty(chatRoomMessage.getContent())) {
                            // Mirrors addTextMsg: empty text with type 100 is echoed as Chromons,
                            // and this branch returns without reaching notifyMsgSendResult.
                            Map<String, Object> senderExtMap = chatRoomMessage.getRemoteExtension();
                            if (senderExtMap.containsKey("type") && ((int) senderExtMap.get("type") == 100)) {
                                addLocalChromonsMsg((String) senderExtMap.get("result"));
                                return;
                            }
                        }
                        /***********************************彩蛋信息*********************************************/
                        addLocalTxtMsg(chatRoomMessage.getContent());
                    }
                    break;
                    case image: {
                        ImageAttachment attachment = (ImageAttachment) chatRoomMessage.getAttachment();
                        ImageContent imageContent = new ImageContent();
                        // The image echo uses the attachment's display name for both URLs;
                        // sendImageMsg passes the file's absolute path as that name.
                        imageContent.imgUrl = attachment.getDisplayName();
                        imageContent.imgUrlBig = attachment.getDisplayName();
                        imageContent.width = attachment.getWidth();
                        imageContent.height = attachment.getHeight();
                        addLocalImgMsg(imageContent);

                    }
                    break;

                    case custom:
                        // Custom echoes go through the client parser, which ignores payloads
                        // without fromClient.
                        parseAppChatDiyMsg(chatRoomMessage.getAttachment().toJson(true), UserManager.getInstance().getUserInfo(), chatRoomMessage.getRemoteExtension());
                        break;

                    default:
                        break;
                }
                // Integer.MAX_VALUE tells MsgSendCallbacks that the send succeeded.
                notifyMsgSendResult(Integer.MAX_VALUE, chatRoomMessage);
            }

            @Override
            public void onFailed(int code) {
                notifyMsgSendResult(code, chatRoomMessage);
            }

            @Override
            public void onException(Throwable exception) {
                notifyMsgSendResult(Integer.MIN_VALUE, chatRoomMessage);
            }
        });
    }

    /**
     * 发送文本消息
     *
     */
    public ChatRoomMessage sendTextMsg(String msg) {
        // Returns the built message even when sendMsg declined to send it, as it does for a guest.
        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(getRoomId(), msg);
        sendMsg(chatRoomMessage);

        return chatRoomMessage;
    }

    public ChatRoomMessage sendTextMsgAndExtend(String msg, Map<String, Object> sendExtend) {
        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(getRoomId(), msg);
        // The given map becomes the remote extension, and sendMsg then adds the level keys.
        chatRoomMessage.setRemoteExtension(sendExtend);

        sendMsg(chatRoomMessage);

        return chatRoomMessage;
    }

    /**
     * 发送图片消息
     *
     */
    public ChatRoomMessage sendImageMsg(File file) {

        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomImageMessage(getRoomId(), file, file.getAbsolutePath());
        sendMsg(chatRoomMessage);
        return chatRoomMessage;
    }

    /**
     * Serializes content with Gson as the custom attachment. While silenced, it sends only content
     * allowed by checkMsgContent, Chromons or dynamic expressions; anything else is built and
     * returned but not sent.
     */
    public ChatRoomMessage sendDiyMsg(MessageContent content) {
        Gson gson = new Gson();

        ChatRoomMessage chatRoomMessage = ChatRoomMessageBuilder.createChatRoomCustomMessage(getRoomId(), attachment -> {
            return gson.toJson(content);
        });

        if (!isClearMsging() || checkMsgContent(content) || content instanceof ChromonsMessage || content instanceof DynamicExpressionBean) {
            sendMsg(chatRoomMessage);
        }

        return chatRoomMessage;
    }

    /**
     * Stops the timer, unregisters the observer and drops the instance. The fields set to null
     * make the register methods and the send echo return early on a reference that is still held.
     */
    public void destroy() {
        if (showMsgTimer != null) {
            showMsgTimer.cancel();
            showMsgTimer = null;
        }
        register(false);
        instance = null;
        msgList = null;
        msgListChangeCallback = null;
        msgSendCallbackList = null;
    }


    /**
     * Splits custom messages. fromClient payloads go to the client parser. Server payloads carry
     * an action such as room.imShowGift; every room. is removed from it and the rest must equal an
     * AppRoomEvent name exactly, so imShowGift maps and unknown names are ignored. The remote
     * extension is stored in the JSON under extMap--- for handlerMsg.
     */
    private void parseCustomMessage(String remoteJson, UserInfo senderUser, Map<String, Object> extMap) {

        JSONObject json = JSON.parseObject(remoteJson);
        boolean fromClient = json.getBooleanValue("fromClient");
        if (fromClient) {
            parseAppChatDiyMsg(json, senderUser, extMap);
        } else {
            json.put("extMap---", extMap);
            String action = json.getString("action");
            action = action.replace("room.", "");
            AppRoomEvent appRoomEvent;

            try {
                appRoomEvent = AppRoomEvent.valueOf(action);
                notifyRoomEvent(appRoomEvent.getEventValue(), null, new Pair<>(json, senderUser));

            } catch (IllegalArgumentException e) {
            }

        }
    }

    /**
     * Used for local echoes of custom sends: only fromClient payloads are handled, and parse
     * failures are reported.
     */
    private void parseAppChatDiyMsg(String remoteJson, UserInfo senderUser, Map<String, Object> t) {
        try {
            JSONObject json = JSON.parseObject(remoteJson);
            boolean fromClient = json.getBooleanValue("fromClient");
            if (!fromClient) return;
            parseAppChatDiyMsg(json, senderUser, t);

        } catch (Throwable throwable) {
            CrashReport.postCatchedException(throwable);
        }
    }

    /**
     * Maps type to a ClientDiyMsgType; a missing or unknown type does nothing, and only luckNum
     * produces an entry.
     */
    private void parseAppChatDiyMsg(JSONObject json, UserInfo senderUser, Map<String, Object> t) {
        try {
            Log.i("diyMsg", json.toJSONString());
            String type = json.getString("type");
            if (TextUtils.isEmpty(type)) return;
            ClientDiyMsgType diyMsgType = ClientDiyMsgType.typeOfValue(type);
            if (diyMsgType == null) return;
            switch (diyMsgType) {
                case luckNum: {
                    LuckNumContent content = new LuckNumContent();
                    content.setLuckNum(json.getString("luckNum"));
                    addDiyMsg(MessageType.LUCK_NUM, content, senderUser, t);
                }
                break;

            }
        } catch (Throwable throwable) {
            CrashReport.postCatchedException(throwable);
        }
    }

    /**
     * Runs once room entry has succeeded and starts the follow check first. When silenced, it
     * opens the event gate at once. Otherwise it pulls up to 15 text and image messages from
     * before the current time and opens the gate after they are queued, or after the pull fails.
     */
    public void enterRoomSuccess() {
        checkFollowMsgCountDown();
        if (isClearMsging()) {
            handleringHistoryMsg = true;
            handlerRoomEventCache();
            return;
        }
        NIMClient.getService(ChatRoomService.class).pullMessageHistoryExType(getRoomId(), System.currentTimeMillis(), 15, QueryDirectionEnum.QUERY_OLD,
                new MsgTypeEnum[]{MsgTypeEnum.text, MsgTypeEnum.image}).setCallback(new RequestCallback<List<ChatRoomMessage>>() {

            @Override
            public void onSuccess(List<ChatRoomMessage> param) {
                if (instance != null && msgList != null) {
                    if (RoomInfoManager.getInstance() == null) {
                        return;
                    }
                    // The screen may have been silenced while the pull ran, and an empty result
                    // has nothing to add; in both cases the gate is simply opened.
                    if (isClearMsging() || param == null || param.isEmpty()) {
                        handleringHistoryMsg = true;
                        handlerRoomEventCache();
                        return;
                    }

                    // open_at is in seconds and is scaled to milliseconds: open_at 1000 gives
                    // 1000000. Messages older than that are skipped.
                    long openTime = RoomInfoManager.getInstance().getRoomData().open_at * 1000L;

                    // The first pass walks from the last element to the first and only fills
                    // userCache. When the second pass adds entries, queryUserInfoByMessage already
                    // returns the newest profile seen for each sender in the whole batch.
                    for (int i = param.size() - 1; i >= 0; i--) {
                        long time = param.get(i).getTime();
                        if (time < openTime) continue;
                        MsgTypeEnum msgType = param.get(i).getMsgType();
                        if (msgType != MsgTypeEnum.text && msgType != MsgTypeEnum.image)
                            continue;

                        UserInfo userInfo = null;
                        ChatRoomMessageExtension extension = param.get(i).getChatRoomMessageExtension();
                        if (extension != null) {
                            Map<String, Object> map = extension.getSenderExtension();
                            if (map != null) {
                                String userInfoStr = (String) map.get("userInfo");
                                if (!TextUtils.isEmpty(userInfoStr)) {
                                    userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
                                    if (userInfo != null) {
                                        userCache.put(userInfo.id, userInfo);
                                    }
                                }
                            }
                        }
                    }


                    // The second pass uses the same order and filters and adds the entries. The
                    // gate is still closed, but addMsg isn't gated, so these go into
                    // msgListCaches. Live text or image messages that arrived during the pull are
                    // already there and can sit ahead of them.
                    for (int i = param.size() - 1; i >= 0; i--) {

                        long time = param.get(i).getTime();
                        if (time < openTime) continue;
                        MsgTypeEnum msgType = param.get(i).getMsgType();
                        if (msgType != MsgTypeEnum.text && msgType != MsgTypeEnum.image)
                            continue;
                        if (msgType == MsgTypeEnum.text) {
                            try {
                                addTextMsg(param.get(i));
                            } catch (Throwable t) {
                                LogUtil.e(tag, "拉取历史消息出现异常：" + param.get(i).getFromAccount() + ";" + param.get(i).getFromNick());
                                CrashReport.postCatchedException(t);
                            }
                        } else {
                            try {
                                addImgMsg(param.get(i));
                            } catch (Throwable t) {
                                LogUtil.e(tag, "拉取历史消息出现异常：" + param.get(i).getFromAccount() + ";" + param.get(i).getFromNick());
                                CrashReport.postCatchedException(t);
                            }
                        }

                    }

                    // Opening the gate only now holds queued room events back until the history
                    // entries are queued.
                    handleringHistoryMsg = true;
                    handlerRoomEventCache();
                }
            }

            @Override
            public void onFailed(int code) {
                // Failure and exception still open the gate so queued events are not held forever;
                // the instance check skips this after destroy.
                CrashReport.postCatchedException(new Exception("聊天室查询历史消息失败：" + code));
                try {
                    if (instance == null) {
                        return;
                    }
                    handleringHistoryMsg = true;
                    handlerRoomEventCache();
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable exception) {
                CrashReport.postCatchedException(exception);
                try {
                    if (instance == null) {
                        return;
                    }
                    handleringHistoryMsg = true;
                    handlerRoomEventCache();
                } catch (Exception e) {
                }
            }
        });


    }

    public void checkFollowMsgCountDown() {
        // Delegates to checkFollowMsgCountDown in RoomMessageManagerExKt.
        RoomMessageManagerExKt.checkFollowMsgCountDown();
    }

}
