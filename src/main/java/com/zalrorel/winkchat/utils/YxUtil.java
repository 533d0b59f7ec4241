/*
 * Keeps one shared instance that links the app to the NIM SDK and to its own status server. It
 * logs in and out, publishes and subscribes to online-state events, and hands incoming messages,
 * custom notifications and numeric socket pushes to screens and to the RxBus2 bus. A main-looper
 * Handler runs two timed jobs: message 0 posts one online-status report over Retrofit, and message
 * 1 retries the NIM login. Each job is queued again from its own failure callback. The
 * BaseActivity registered through setCurActivity receives offline banners, unread counts,
 * online-state changes and custom notifications, while every open chat screen gets the incoming
 * messages that match its chat id. The class also holds a per-user list of pending apply
 * notifications and helpers for message local extensions, friend requests, history clearing and
 * system UI flags.
 */
package com.zalrorel.winkchat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.ChangeRingEvent;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpBusBean;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.event.OnlineState;
import com.zalrorel.winkchat.event.OnlineStateCode;
import com.zalrorel.winkchat.event.OnlineStateEventConfig;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.AttentBean;
import com.zalrorel.winkchat.model.beans.AwardMsg;
import com.zalrorel.winkchat.model.beans.BooleanCall;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.DiamondsBean;
import com.zalrorel.winkchat.model.beans.EffectBean;
import com.zalrorel.winkchat.model.beans.FansAndFollowNumBean;
import com.zalrorel.winkchat.model.beans.GameEvent;
import com.zalrorel.winkchat.model.beans.InputDevice;
import com.zalrorel.winkchat.model.beans.PushUserBean;
import com.zalrorel.winkchat.model.beans.SocketEffectChangedEvent;
import com.zalrorel.winkchat.model.beans.SocketEvent;
import com.zalrorel.winkchat.model.beans.TaskRedBean;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.VIPExpBean;
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse;
import com.zalrorel.winkchat.model.beans.cp.CPSocketEvent;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;
import com.zalrorel.winkchat.model.beans.notification.ApplyNotificationBean;
import com.zalrorel.winkchat.model.extension.CustomAttachParser;
import com.zalrorel.winkchat.model.extension.MutualLikedAttachment;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.module.chat.log.MatchLog;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ListExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.WinkchatMessageFilter;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager;
import com.zalrorel.winkchat.view.follow.FollowUtil;
import com.zalrorel.winkchat.view.fragment.MessageFragment2;
import com.zalrorel.winkchat.view.iwidget.barrage.IBarrageWidget;
import com.zalrorel.winkchat.view.toast.IToast;
import com.zalrorel.winkchat.view.user.MyWalletActivity;
import com.zalrorel.winkchat.view.user.VIPActivity;
import com.zalrorel.winkchat.view.user.activity.TaskCenterActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.event.model.NimOnlineStateEvent;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class YxUtil {

    /**
     * Outcome of the last status report: any HTTP response leaves it true and each failure sets it
     * false. onResponse reads it to decide whether the offline banner must be cleared.
     */
    public boolean isOnline = false;
    public boolean isPush = false;
    public boolean isNimCacheChange = false;
    public String dumpChatRoomId = null;
    /**
     * Set only by changeToBackground. While true, startUpdateStatus() with no argument schedules
     * nothing, so taps on the offline banner do not restart reporting.
     */
    private boolean isToBackground = false;
    private int updateNum = 0;
    public int callResultRoomId = 0;
    /**
     * Gates the device payload. mUpdateStatus serializes getInputDevice() only while this is true
     * and the write-storage permission is held, then sets it to false. Later reports send an empty
     * string until something sets it back to true.
     */
    public boolean isSendDeviceInfo=true;
    private IBarrageWidget iBarrageWidget;

    public IBarrageWidget getiBarrageWidget() {
        return iBarrageWidget;
    }

    public void setiBarrageWidget(IBarrageWidget iBarrageWidget) {
        this.iBarrageWidget = iBarrageWidget;
    }

    /**
     * Returns the live list itself, so a caller that adds to or removes from it changes the list
     * used by addBarrage, removeBarrage and isHaveBarrage.
     */
    public List<ApplyNotificationBean> getApplyNotificationBeanList() {
        return applyNotificationBeanList;
    }

    /**
     * Asks AppManager for an activity of class AudioRoomActivity; any non-null result counts as
     * being in the audio room.
     */
    public boolean isInAudiencr() {
        Activity activity = AppManager.getAppManager().findActivity(AudioRoomActivity.class);
        return activity != null;
    }

    /**
     * Passing null makes addBarrage ignore new entries, and makes removeBarrage and isHaveBarrage
     * return early.
     */
    public void setApplyNotificationBeanList(List<ApplyNotificationBean> applyNotificationBeanList) {
        this.applyNotificationBeanList = applyNotificationBeanList;
    }

    /**
     * Appends the bean unless an entry with an equal user id is already listed, so each user
     * appears at most once. Nothing happens when the list is null. The bean and its user must be
     * non-null, because getUser().getId() is called on them directly.
     */
    public void addBarrage(ApplyNotificationBean user) {
        if (applyNotificationBeanList != null) {
            for (int i = 0; i < applyNotificationBeanList.size(); i++) {
                String id = applyNotificationBeanList.get(i).getUser().getId();
                if (user.getUser().getId().equals(id)) {
                    return;
                }
            }
            applyNotificationBeanList.add(user);
        }
    }

    /**
     * Empties the list in place, so anyone holding the reference from getApplyNotificationBeanList
     * sees it empty as well.
     */
    public void clearBarrageList() {
        if (applyNotificationBeanList != null && applyNotificationBeanList.size() > 0) {
            applyNotificationBeanList.clear();
        }
    }

    /**
     * Removes only the first entry whose user id occurs inside id as a substring
     * (String.contains), not only exact matches. For example, id "12345" would remove an entry
     * with user id "234". A null id removes nothing.
     */
    public void removeBarrage(String id) {
        if (applyNotificationBeanList == null) {
            return;
        }
        for (int i = 0; i < applyNotificationBeanList.size(); i++) {
            if (id != null && id.contains(applyNotificationBeanList.get(i).getUser().getId())) {
                applyNotificationBeanList.remove(i);
                break;
            }
        }
    }

    /**
     * Uses the same substring test as removeBarrage, so it returns true exactly when removeBarrage
     * would remove an entry for the same id.
     */
    public boolean isHaveBarrage(String id) {
        if (applyNotificationBeanList == null) {
            return false;
        }
        for (int i = 0; i < applyNotificationBeanList.size(); i++) {
            if (id != null && id.contains(applyNotificationBeanList.get(i).getUser().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lazily created by getInstance and never reset in this class.
     */
    private static YxUtil mYxUtil;
    /**
     * Most recently created dialog, kept so click listeners can dismiss it. addFriend and
     * checkIsBlackOfDialog share it, so a newer dialog replaces the reference to an older one.
     */
    private Dialog dialog;
    /**
     * Screen that receives offline banners, unread counts, online-state events and custom
     * notifications. It is set by setCurActivity and nulled by clearCurActivity, and every use
     * here checks it for null first.
     */
    private BaseActivity curActivity;
    private final String TAG = "updateStatus-OkHttp";
    /**
     * Static guard against overlapping login attempts in nimReLigin. It is set before the login
     * call and cleared in each callback path.
     */
    private static boolean reLogining;
    /**
     * Number of consecutive failed status reports; any response resets it to zero.
     */
    private int errNUM = 0;

    /**
     * Receives the result of every report enqueued by mUpdateStatus; a response schedules no
     * further report.
     */
    retrofit2.Callback<BooleanCall> updateStateCallbackListener = new retrofit2.Callback<BooleanCall>() {
        @Override
        public void onResponse(Call<BooleanCall> call, Response<BooleanCall> response) {
            // A response of any kind ends with isOnline true. The offline banner is cleared unless
            // the body reports success while isOnline was already true.
            errNUM = 0;
            if (response.body() != null && response.body().isResult()) {
                if (!isOnline) {
                    if (curActivity != null) {
                        curActivity.clearOffLine();
                    }
                    isOnline = true;
                } else {
                    isOnline = true;
                }
            } else {
                isOnline = true;
                if (curActivity != null) {
                    curActivity.clearOffLine();
                }
            }
        }

        @Override
        public void onFailure(Call<BooleanCall> call, Throwable t) {
            LogUtil.e(TAG, "onFailure: " + t.getMessage());
            errNUM++;
            isOnline = false;
            // Failures 1 to 4 each queue a new report 3 seconds later. On the fifth consecutive
            // failure the queue is emptied and the banner is shown with ocl. Example: errNUM goes
            // 1, 2, 3, 4 with one retry each, then 5 stops retrying until the user taps.
            if (errNUM >= 1 && errNUM < 5) {
                startUpdateStatus(3);
            } else if (errNUM >= 5) {
                clearUpdateStatus();
                if (curActivity != null) {
                    curActivity.showOffLine(ocl);
                }
            }
        }
    };

    /**
     * Retry action given to showOffLine. A tap restarts reporting through startUpdateStatus(),
     * which does nothing while the app is in the background.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startUpdateStatus();
        }
    };

    /**
     * Runs on the main looper, so the timed jobs and the curActivity calls they trigger happen on
     * the UI thread. Both job types share this queue, so clearUpdateStatus and
     * startUpdateStatus(int), which remove every message, also cancel a pending login retry.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mUpdateStatus(1);
                    break;
                case 1:
                    nimReLigin();
                    break;
                default:
                    break;
            }
        }
    };

    private YxUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static YxUtil getInstance() {
        if (mYxUtil == null) {
            mYxUtil = new YxUtil();
        }
        return mYxUtil;
    }

    /**
     * Handles events from the subscription made in addOnlineEventObserver. It forwards the whole
     * batch to curActivity after the map has been updated, so the screen can read getNimAccount
     * for fresh values.
     */
    Observer<List<Event>> onlineObserver = new Observer<List<Event>>() {
        @Override
        public void onEvent(List<Event> events) {
            if (events != null && events.size() > 0) {
                for (int i = 0; i < events.size(); i++) {
                    Event event = events.get(i);
                    if (NimOnlineStateEvent.isOnlineStateEvent(event)) {
                        // Reads the config published by client 1 first, and falls back to client 2
                        // only when the first yields nothing. An event with neither leaves the
                        // publisher's entry in onlineMap unchanged.
                        OnlineState onlineState = OnlineStateEventConfig.parseConfig(event.getConfigByClient(1), 1);

                        if (onlineState == null) {
                            onlineState = OnlineStateEventConfig.parseConfig(event.getConfigByClient(2), 2);
                        }


                        if (onlineState != null) {
                            onlineMap.put(event.getPublisherAccount(), onlineState.getOnlineState().equals(OnlineStateCode.Online));
                        }
                    }
                }
                if (curActivity != null) {
                    curActivity.onlineEventChanged(events);
                }

            }
        }
    };

    /**
     * Last known online flag per account. Only onlineObserver writes it and nothing here clears
     * it, so entries stay until a new event overwrites them.
     */
    Map<String, Boolean> onlineMap = new HashMap<>();

    /**
     * Accounts with no recorded event return false, so unknown and offline look the same to
     * callers.
     */
    public boolean getNimAccount(String account) {
        if (onlineMap.containsKey(account)) {
            return onlineMap.get(account);
        } else {
            return false;
        }
    }

    public void addOnlineEventObserver(ArrayList<String> account) {
        EventSubscribeRequest request = new EventSubscribeRequest();
        request.setEventType(1);
        // 30 * 24 * 60 * 60 = 2,592,000, which is 30 days in seconds. Syncing the current value
        // asks the SDK to deliver each publisher's present state soon after subscribing, not only
        // future changes.
        request.setExpiry(30 * 24 * 60 * 60);
        request.setSyncCurrentValue(true);
        request.setPublishers(account);

        NIMClient.getService(EventSubscribeService.class).subscribeEvent(request).setCallback(new RequestCallbackWrapper<List<String>>() {
            @Override
            public void onResult(int code, List<String> result, Throwable exception) {
            }
        });
    }

    /**
     * 1 * 60 * 60 * 24 * 7 = 604,800, one week in seconds. It is the expiry of every online-state
     * event this class publishes.
     */
    private static final long EVENT_EXPIRY = 1L * 60 * 60 * 24 * 7;
    /**
     * Registered by loginSuccess and removed by logOut. It reacts only to LOGINED and KICKOUT;
     * every other status is only logged.
     */
    private Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            MatchLog.d("userStatus", "currentStatusCode:" + code.getValue() + ";userStatusCode:" + NIMClient.getStatus().getValue() + ";" + code.wontAutoLogin() + ";" + code.wontAutoLoginForever());
            if (code.equals(StatusCode.LOGINED)) {
                ArrayList<String> accounts = new ArrayList<>();
                // Subscribes to the online state of recent contacts (null entries skipped) and of
                // friends. An account in both lists is added twice. onlineObserver is registered
                // after the subscription request has been issued.
                List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
                if (recentContacts != null && recentContacts.size() > 0) {
                    for (int i = 0; i < recentContacts.size(); i++) {
                        if (recentContacts.get(i) != null) {
                            accounts.add(recentContacts.get(i).getContactId());
                        }
                    }
                }
                List<String> friendAccounts = NIMClient.getService(FriendService.class).getFriendAccounts();
                if (friendAccounts != null && friendAccounts.size() > 0) {
                    accounts.addAll(friendAccounts);
                }
                addOnlineEventObserver(accounts);

                NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(onlineObserver, true);
            } else if (StatusCode.KICKOUT == code) {

                // The toast needs the application object, so it is skipped when
                // SampleApplicationLike.get() is null. The user exits in either case.
                if (SampleApplicationLike.get() != null) {
                    IToast.showCenter(SampleApplicationLike.getApp(), SampleApplicationLike.getApp().getString(R.string.Chat_KickoutByOthers), Toast.LENGTH_LONG);
                }

                UserManager.getInstance().exit();
            }
        }
    };

    /**
     * Returns the SDK future unchanged so callers can attach their own callback.
     */
    public AbortableFuture<LoginInfo> logIn(LoginInfo info) {
        return NIMClient.getService(AuthService.class).login(info);
    }

    /**
     * Retries the NIM login with the stored user id and the token C.NIM_TOKEN. Any queued message
     * 1 is removed first. A call made while reLogining is true returns immediately.
     */
    private void nimReLigin() {
        handler.removeMessages(1);
        if (reLogining) {
            return;
        }
        reLogining = true;
        String account = UserManager.getInstance().getUserId();
        String token = C.NIM_TOKEN;
        LoginInfo loginInfo = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                reLogining = false;
                MatchLog.e("login", "onSuccess");
            }

            @Override
            public void onFailed(int code) {
                reLogining = false;
                DialogUtilKtKt.dismissLoading();
                MatchLog.e("login", "onFailed: " + code);
                // On failure or exception, another attempt is queued 10 * 1000 = 10,000 ms later.
                // Retries continue until a login succeeds, and success queues nothing.
                handler.sendEmptyMessageDelayed(1, 10 * 1000);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.e("login", Log.getStackTraceString(exception));
                reLogining = false;
                handler.sendEmptyMessageDelayed(1, 10 * 1000);
                DialogUtilKtKt.dismissLoading();
            }
        };
        YxUtil.getInstance().logIn(loginInfo).setCallback(callback);
    }

    /**
     * Call after a successful NIM login so that LOGINED and KICKOUT transitions reach
     * userStatusObserver.
     */
    public void loginSuccess() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
    }

    public void logOut() {
        // Publishes an Offline state, with the network type as its first config value, before
        // unregistering the observer and logging out. This way the event goes out while the
        // session is still open.
        Event event = buildOnlineStateEvent(NetworkUtil.getNetworkTypeForLink(SampleApplicationLike.getApp().getApplicationContext()), OnlineStateCode.Offline.getValue(), true, false, EVENT_EXPIRY);
        NIMClient.getService(EventSubscribeService.class).publishEvent(event);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Builds the device description attached to a status report. Each field is set in its own try
     * block, so one failure (sent to AnyExtendFunKt.upload) leaves only that field unset while the
     * rest are still filled.
     */
    public InputDevice getInputDevice() {
        AppUtilKt.getVersionCode(SampleApplicationLike.getApp());

        InputDevice inputDevice = new InputDevice();
        try {
            inputDevice.setPlatform("android" + Build.VERSION.RELEASE);
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {

            inputDevice.setLang_code(LanguageManager.getAppCode());
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            inputDevice.setModel(Build.MODEL);
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            inputDevice.setApp_version(AppUtilKt.getVersionName());

        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            inputDevice.setSystem_version(Build.VERSION.SDK_INT + "");
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        try {
            inputDevice.setChannel(UpdateUtil.getChannel());
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        if (SampleApplicationLike.getApp() != null) {
            try {
                // The udid is the MD5 of the Android ID when that hash is non-empty. Otherwise it
                // is the OAID when that is non-empty, and otherwise UdidUtil's id. The whole
                // choice is skipped when there is no application object, leaving udid unset.
                String androidID = Settings.System.getString(SampleApplicationLike.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
                String strMD5 = MD5.getStringMD5(androidID);
                if (!TextUtils.isEmpty(strMD5)) {
                    inputDevice.setUdid(strMD5);
                } else {
                    if (AppUtil.INSTANCE.getOaid().isEmpty()) {
                        inputDevice.setUdid(UdidUtil.getUdid(SampleApplicationLike.getApp()));
                    } else {
                        inputDevice.setUdid(AppUtil.INSTANCE.getOaid());
                    }
                }
            } catch (Exception e) {
                AnyExtendFunKt.upload(e);
            }
        }
        try {
            // Theme is always reported as "light" and the device token as an empty string.
            inputDevice.setTheme("light");
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }

        try {
            inputDevice.setDevice_token("");
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
        }
        return inputDevice;
    }

    /**
     * Wraps NIM's online-state event type with the fixed value 10001 and the given expiry, storing
     * both states in OnlineStateEventConfig's config. syncSelf and onlyOnline pass straight to the
     * SDK's own sync and broadcast flags.
     */
    public static Event buildOnlineStateEvent(int videoState, int audioState, boolean syncSelf, boolean onlyOnline, long expiry) {
        Event event = new Event(NimOnlineStateEvent.EVENT_TYPE, 10001, expiry);
        event.setSyncSelfEnable(syncSelf);
        event.setBroadcastOnlineOnly(onlyOnline);
        event.setConfig(OnlineStateEventConfig.buildConfig(videoState, audioState));
        return event;
    }

    /**
     * 当IM隐藏或启动时调用
     *
     * @param isToBg true隐藏, false唤起
     */
    public void changeToBackground(boolean isToBg) {
        isToBackground = isToBg;
        // The network type is read once and sent as the first state value of the published event
        // in both branches.
        int mNetworkState = NetworkUtil.getNetworkTypeForLink(SampleApplicationLike.getApp().getApplicationContext());
        // Going to the background cancels every queued job, including a pending login retry. It
        // then reports status 0 once and publishes Offline.
        if (this.isToBackground) {
            clearUpdateStatus();
            mUpdateStatus(0);
            Event event = buildOnlineStateEvent(mNetworkState, OnlineStateCode.Offline.getValue(), true, false, EVENT_EXPIRY);
            NIMClient.getService(EventSubscribeService.class).publishEvent(event);

        } else {
            // Coming back reports status 1 and publishes Online but queues no later report; the
            // next one is scheduled only by setCurActivity, ocl or a failure retry.
            mUpdateStatus(1);
            Event event = buildOnlineStateEvent(mNetworkState, OnlineStateCode.Online.getValue(), true, false, EVENT_EXPIRY);
            NIMClient.getService(EventSubscribeService.class).publishEvent(event);
        }

    }

    /**
     * 上报在线状态
     */
    private void mUpdateStatus(int status) {
        // In TCP socket mode nothing is reported over HTTP, and startUpdateStatus(int) queues
        // nothing either.
        if(C.isTcpSocket){
            return;
        }
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        String inputDeviceStr = "";
        // The device JSON is attached only to the first report that finds both the flag and the
        // permission. Every later call sends "" for that argument.
        if(isSendDeviceInfo && PermissionsUtil.INSTANCE.isHavePermission(SampleApplicationLike.getApp(),permission)){
            inputDeviceStr = JSONObject.toJSONString(getInputDevice());
            isSendDeviceInfo=false;
        }
        // The request is asynchronous and its result goes to updateStateCallbackListener.
        // updateNum counts every report that was enqueued.
        HttpExtendsKt.getIPost().updateStatus(status, 0.0, 0.0, inputDeviceStr).enqueue(updateStateCallbackListener);
        updateNum++;
    }

    /**
     * Removes every queued message and callback on handler, so it cancels both a pending status
     * report and a pending login retry.
     */
    public void clearUpdateStatus() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing while the app is in the background. Otherwise it clears the offline banner and
     * queues one report 30 seconds later.
     */
    public void startUpdateStatus() {
        if (!isToBackground) {
            if (curActivity != null) {
                curActivity.clearOffLine();
            }
            startUpdateStatus(30);
        }
    }

    /**
     * Replaces everything queued with a single report after time seconds. Example: time 3 queues
     * message 0 at 3000 ms. In TCP socket mode the queue is only emptied.
     */
    public void startUpdateStatus(int time) {
        handler.removeCallbacksAndMessages(null);
        if(!C.isTcpSocket){
            handler.sendEmptyMessageDelayed(0, time * 1000);
        }
    }

    /**
     * Every screen registration also restarts the 30-second report timer through
     * startUpdateStatus().
     */
    public void setCurActivity(BaseActivity curActivity) {
        this.curActivity = curActivity;
        startUpdateStatus();
    }

    /**
     * Drops the reference without checking which screen registered it.
     */
    public void clearCurActivity() {
        curActivity = null;
    }


    /**
     * Hiding uses GONE, so the view also gives up its layout space; a null view is ignored.
     */
    public void showOrHideView(View pView, boolean isVisible) {
        if (pView == null) {
            return;
        }
        if (isVisible) {
            pView.setVisibility(View.VISIBLE);
        } else {
            pView.setVisibility(View.GONE);
        }
        pView.requestLayout();
    }

    /**
     * Puts key/value into the message's local extension and stores the message.
     */
    public void addMsgLocalExtension(IMMessage msg, String key, Object value) {
        // Works on a copy, so the map object the message returned before is never modified. A null
        // extension starts from an empty map. The updated message is then written back through
        // MsgService.
        Map<String, Object> map = msg.getLocalExtension() == null ? new HashMap<>() : new HashMap<>(msg.getLocalExtension());
        map.put(key, value);
        msg.setLocalExtension(map);
        NIMClient.getService(MsgService.class).updateIMMessage(msg);
    }

    /**
     * Removes key from the message's local extension and stores the message. Returns the local
     * extension as it was before, or null when the message had none.
     */
    public Map<String, Object> removeMsgLocalExtension(IMMessage msg, String key) {
        Map<String, Object> old = msg.getLocalExtension();
        if (old == null) {
            return null;
        }
        // Removal happens on a copy, so the returned old map still holds key. When key is absent,
        // the message is still rewritten and stored.
        Map<String, Object> map = new HashMap<>(old);
        map.remove(key);
        msg.setLocalExtension(map);
        NIMClient.getService(MsgService.class).updateIMMessage(msg);
        return old;
    }

    /**
     * For each team the user is in, repeatedly loads the newest 3 messages and deletes the
     * notification-type ones. The loop stops for that team when a batch is empty, holds fewer than
     * 3 notifications, or the timeout in milliseconds, measured with elapsedRealtime, has passed.
     */
    public static void deleteTeamNotificationMsg(int timeout) {
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        if (teams == null) {
            return;
        }
        MsgService service = NIMClient.getService(MsgService.class);
        for (Team team : teams) {
            long start = SystemClock.elapsedRealtime();

            while ((SystemClock.elapsedRealtime() - start) <= timeout) {
                // An empty anchor message timed at Long.MAX_VALUE, queried with QUERY_OLD, makes
                // each query start from the newest stored message. After a deletion, the next
                // query therefore sees the following three.
                List<IMMessage> messages = service.queryMessageListExBlock(
                        MessageBuilder.createEmptyMessage(team.getId(), SessionTypeEnum.Team, Long.MAX_VALUE), QueryDirectionEnum.QUERY_OLD, 3, true);

                if (messages == null || messages.isEmpty()) {
                    break;
                }
                int deleteNotifyNum = 0;
                for (int i = messages.size() - 1; i >= 0; i--) {
                    IMMessage message = messages.get(i);
                    if (message.getMsgType() == MsgTypeEnum.notification) {
                        service.deleteChattingHistory(message, false);
                        deleteNotifyNum++;
                    }
                }
                // Fewer than 3 deletions means a non-notification message sits among the newest
                // three, so older notifications are left alone. Example: two notifications and one
                // text message delete two and end the loop.
                if (deleteNotifyNum < 3) {
                    break;
                }
            }
        }
    }


    public void initNIMClientNotification() {
        // The parser is registered before the message observers, so custom attachments in messages
        // delivered to incomingMessageObserver arrive as parsed types such as
        // MutualLikedAttachment.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountChangedObserver, true);
        // 监听消息变化
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        // 监听自定义消息到达
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customMessageObserver, true);
        // 注册消息过滤器
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new WinkchatMessageFilter());
    }

    /**
     * Default callback: a toast on success, and a VIP upsell dialog on error code 403. Other
     * failure codes and exceptions are ignored.
     */
    public void addFriend(Context context, String account) {
        addFriend(context, account, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object param) {
                Toast.makeText(context, context.getResources().getText(R.string.Message_SendSuccess), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(int code) {
                // The dialog is shown only when context is an Activity that is not finishing.
                // Otherwise a 403 is dropped silently.
                if (code == 403) {
                    if (!(context instanceof Activity)){
                        return;
                    }
                    if (((Activity) context).isFinishing()){
                        return;
                    }
                    dialog = DialogUtil.createIosDialog((Activity) context,
                            context.getResources().getString(R.string.EditProfile_AvatarErrorTitle),
                            context.getResources().getString((R.string.Vip_AddFriendLimit)),
                            context.getResources().getString(R.string.Common_Cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            },
                            context.getResources().getString(R.string.IM_ChargeForVIP),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    Intent intentMe = new Intent(context, VIPActivity.class);
                                    context.startActivity(intentMe);
                                }
                            }, true, true, R.color.main_color, R.color.main_color);
                    dialog.show();
                }
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * VIP users always send a verified friend request with the fixed greeting text. Non-VIP users
     * are limited by their friend count.
     */
    public void addFriend(Context context, String account, RequestCallback callback) {
        boolean vip = UserManager.getInstance().getUserInfo().vip;

        if (vip) {
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, VerifyType.VERIFY_REQUEST, context.getResources().getString(R.string.Chat_RequestToAddYouFriend))).setCallback(callback);
        } else {
            List<String> accounts = NIMClient.getService(FriendService.class).getFriendAccounts();
            // With 100 or more friends, a VIP dialog replaces the request and callback is never
            // invoked. With fewer, or a null friend list, the request is sent. Example: 99 friends
            // sends; 100 shows the dialog.
            if (accounts!=null&&accounts.size() >= 100) {
                dialog = DialogUtil.createIosDialog((Activity) context, context.getResources().getString(R.string.EditProfile_AvatarErrorTitle), context.getResources().getString((R.string.IM_NoVipAddFriendLimit)), context.getResources().getString(R.string.Common_Cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = null;
                    }
                }, context.getResources().getString(R.string.IM_ChargeForVIP), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = null;
                        Intent intentMe = new Intent(context, VIPActivity.class);

                        intentMe.putExtra("mId", 96);
                        context.startActivity(intentMe);
                    }
                }, true, true, R.color.main_color, R.color.main_color);
                dialog.show();
            } else {
                NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, VerifyType.VERIFY_REQUEST, context.getResources().getString(R.string.Chat_RequestToAddYouFriend))).setCallback(callback);
            }
        }
    }


    public void clearAllHistory() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                // The recent-contact part runs asynchronously: each contact entry is deleted, then
                // the P2P history of all those ids is cleared. Nothing happens when the query
                // returns no list.
                if (recents == null) {
                    return;
                }
                List<String> accounts = new ArrayList<>();
                for (RecentContact r : recents) {
                    accounts.add(r.getContactId());
                    NIMClient.getService(MsgService.class).deleteRecentContact(r);
                }

                clearHistory(accounts);
            }
        });

        // Friend histories are cleared at once, before the recent-contact callback runs. An
        // account in both lists is cleared twice.
        List<String> friendAccounts = NIMClient.getService(FriendService.class).getFriendAccounts();
        clearHistory(friendAccounts);
    }

    /**
     * Clears P2P history only; null entries are skipped, but the list itself must not be null.
     */
    public void clearHistory(List<String> accounts) {
        for (String account : accounts) {
            if (account != null) {
                NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
            }
        }
    }

    public void checkIsBlackOfDialog(Activity activity, String account, String title, String body, Function0<Unit> runnable) {
        // A blacklisted account gets a confirmation dialog. Cancel dismisses it and any loading
        // indicator and never runs runnable.
        if (NIMClient.getService(FriendService.class).isInBlackList(account)) {
            dialog = DialogUtil.createIosDialog(
                    activity,
                    title, body,
                    activity.getString(R.string.Common_Cancel), view -> {
                        DialogUtilKtKt.dismissLoading();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    },
                    activity.getString(R.string.Common_Sure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming calls PostRequest.cancelBlock and removes the account
                            // from the NIM blacklist. runnable runs only when the SDK removal
                            // succeeds; a failure or exception runs nothing.
                            dialog.dismiss();
                            PostRequest.cancelBlock(account);
                            NIMClient.getService(FriendService.class).removeFromBlackList(account).setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    runnable.invoke();
                                }

                                @Override
                                public void onFailed(int code) {

                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            });
                        }
                    },
                    true, true, R.color.main_color, R.color.main_color
            );
            if (dialog != null) {
                dialog.show();
            }
        } else {
            // Accounts not on the blacklist skip the dialog and run runnable directly.
            runnable.invoke();
        }
    }

    /**
     * Cached badge count. refreshMsgNum, the unread observer and incomingMessageObserver refresh
     * it; incomingMessageObserver also compares it with the new total to decide whether to play
     * the message sound.
     */
    private int sysFriensMsgUnreadCount = 0;

    /**
     * If the SDK query throws, the previous count is kept, and the badge is redrawn either way.
     */
    public void refreshMsgNum() {
        try {
            sysFriensMsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();

        } catch (Exception e) {
        }
        updateMsgShowNum();
    }

    private int sysMsgUnreadCount = 0;

    private Observer<Integer> sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer unreadCount) {
            // The badge count is the SDK's total message unread count plus the system-message
            // unread count just delivered. Example: 5 unread messages and 2 unread system messages
            // show 7.
            sysFriensMsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            sysFriensMsgUnreadCount += unreadCount;
            LogUtil.e("updateStatus-OkHttp", "observeUnreadCountChange-count:" + unreadCount);
            updateMsgShowNum();
        }
    };

    /**
     * Pushes the count to curActivity and, when that is not the home screen, also to the
     * MainHomeActivity from AppManager so the tab badge stays current. Nothing is updated while
     * curActivity is null.
     */
    private void updateMsgShowNum() {
        if (curActivity != null) {
            curActivity.updateMsgShowNum(sysFriensMsgUnreadCount);
            if (!(curActivity instanceof MainHomeActivity)) {
                MainHomeActivity tabActivity = AppManager.getAppManager().getActivity(MainHomeActivity.class);
                if (tabActivity != null) {
                    tabActivity.updateMsgShowNum(sysFriensMsgUnreadCount);
                }
            }
        }
    }

    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Every batch marks MessageFragment2 as having new messages, even when the unread
            // total is unchanged.
            MessageFragment2.setHave_new_msg(true);
            // The sound plays only when the total unread count grew. Example: cached 3, now 4
            // plays the sound and shows 4; cached 3, now 2 only updates the badge.
            if (sysFriensMsgUnreadCount != NIMClient.getService(MsgService.class).getTotalUnreadCount()) {
                if (sysFriensMsgUnreadCount < NIMClient.getService(MsgService.class).getTotalUnreadCount()) {
                    MP3Player.getInstance().playMessageAudio();
                }
                sysFriensMsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                LogUtil.e("YxUtil", "收到新消息");
                updateMsgShowNum();
            }

            // Filtering and dispatch below run only while a current screen is registered.
            if (curActivity != null) {
                // 过滤[喜欢了你]自定义消息
                if (messages != null && messages.size() > 0) {
                    try {
                        for (Iterator<IMMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
                            IMMessage msg = iterator.next();
                            if (msg != null && msg.getMsgType().getValue() == MsgTypeEnum.custom.getValue()) {
                                if (msg.getAttachment() instanceof MutualLikedAttachment) {
                                    // A MutualLikedAttachment message is deleted from local
                                    // history and dropped from the batch only when its sender is
                                    // the current user. Any exception thrown while filtering is
                                    // swallowed, and dispatch continues with whatever remains.
                                    if (!((MutualLikedAttachment) msg.getAttachment()).getPopup() || UserManager.getInstance().isMe(msg.getFromAccount())) {
                                        if (UserManager.getInstance().isMe(msg.getFromAccount())) {
                                            NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }

                }
                // If filtering emptied the batch, no screen is notified.
                if (messages == null || messages.isEmpty()) return;
                // Groups the batch by session id so each chat screen receives only its own
                // session's messages.
                HashMap<String, List<IMMessage>> log = new HashMap<>();
                for (int i = 0; i < messages.size(); i++) {
                    IMMessage message = messages.get(i);
                    if (!log.containsKey(message.getSessionId())) {
                        log.put(message.getSessionId(), new ArrayList<IMMessage>());
                    }
                    log.get(message.getSessionId()).add(message);
                }
                // 遍历副本，避免分发时页面栈被修改
                for (BaseActivity activity : (List<BaseActivity>) AppManager.getAppManager().getActivityStack().clone()) {
                    // A chat id of "*" receives the whole batch, and an empty id or a destroyed
                    // activity receives nothing. Any other id receives only the messages of that
                    // session, and only when there are some.
                    String targetId = activity.getChatId();
                    if (!TextUtils.isEmpty(targetId) && !activity.isDestroyed()) {
                        if ("*".equals(targetId)) {
                            activity.incomingMessage(messages);
                            continue;
                        }
                        List<IMMessage> list = log.get(targetId);
                        if (list == null || list.isEmpty()) continue;
                        activity.incomingMessage(list);
                    }
                }
            }
        }
    };
    /**
     * Set when a custom notification mentions "page.reload", except while curActivity is a
     * MyWalletActivity.
     */
    public boolean isConfigUpdate = false;

    // 自定义通知
    Observer<CustomNotification> customMessageObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            // Routes by substring of the JSON content. A "follow.got" push is handled entirely in
            // its branch and returns. "config.updated", "app.hotfix" and every other content
            // continue to the generic handling at the end.
            if (customNotification != null) {
                String json = customNotification.getContent();
                LogUtil.e("cue", "YxUtil.onEvent 702 : " + customNotification.toString() + "  " + json);
                if (json != null && json.contains("\"follow.got\"")) {
                    //收到更新的关注推送
                    PushUserBean pushUserBean = JSONObject.parseObject(json, PushUserBean.class);
                    if (pushUserBean != null && pushUserBean.user != null) {
                        int follow_state = pushUserBean.user.follow_state;
                        // A follow push is skipped when the user is already followed, is on the
                        // blacklist, or an equal bean is already cached under "follows". The
                        // equality test relies on PushUserBean's equals.
                        if (FollowUtil.INSTANCE.isFollow(follow_state)) {//关注了，不用添加
                            return;
                        }
                        if (NIMClient.getService(FriendService.class).isInBlackList(pushUserBean.user.getId())) {//被拉黑之后不再显示
                            return;
                        }
                        List<PushUserBean> follows = CacheManager.INSTANCE.getArray("follows", PushUserBean.class);
                        if (follows != null) {
                            if (follows.contains(pushUserBean)) {
                                return;
                            }
                        } else {
                            follows = new ArrayList<>(1);

                        }
                        // The new bean is persisted before the UI is told. The home screen's
                        // MessageFragment2, found by its class-name tag, is then asked on the
                        // "default" handler to show it.
                        ListExtendFunKt.addNotRepeat(follows, pushUserBean);
                        CacheManager.INSTANCE.put("follows", follows);
                        HandlerPool.INSTANCE.post("default", () -> {
                            Activity ac = AppManager.getAppManager().findActivity(MainHomeActivity.class);
                            if (ac instanceof MainHomeActivity) {
                                Fragment f = ((MainHomeActivity) ac).getSupportFragmentManager().findFragmentByTag(MessageFragment2.class.getName());
                                if (f != null && f instanceof MessageFragment2) {
                                    ((MessageFragment2) f).requestFollow(pushUserBean);
                                }
                            }
                            return Unit.INSTANCE;
                        });
                    }
                    return;
                } else if (json != null && json.contains("\"config.updated\"")) {
                    //收到初始化的推送
                    try{
                        // Fetches the config through the BaseActivity derived from the current
                        // activity; any exception is only printed.
                        ConfigUtilKt.javaGetConfigFromNet(ViewExtendAttrKt.getBaseActivity(AppManager.getAppManager().currentActivity()));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (json != null && json.contains("\"app.hotfix\"")) {
                    //热更新
                    HandlerPool.INSTANCE.postDelayed(2000L, () -> {
                        // Runs 2000 ms later on the "default" handler, parsing the whole JSON as a
                        // HotFixBean. Errors are uploaded, not thrown.
                        try {
                            HotFixUtil.checkAndFix(SampleApplicationLike.getApp(), JSONObject.parseObject(json, HotFixUtil.HotFixBean.class));
                        } catch (Exception e) {
                            AnyExtendFunKt.upload(e);
                        }
                    }, "default");
                }
                // Every notification except "follow.got" reaches curActivity. With no current
                // screen, "page.reload" still sets isConfigUpdate.
                if (curActivity != null) {
                    curActivity.showCustomNotification(customNotification);
                    if (json != null && json.contains("page.reload")) {
                        if (!(curActivity instanceof MyWalletActivity)) {
                            isConfigUpdate = true;
                        }
                    }
                } else if (json != null && json.contains("page.reload")) {
                    isConfigUpdate = true;
                }
            }
        }
    };


    /**
     * Starts as an empty, non-null list, so addBarrage works until a caller sets it to null.
     */
    private List<ApplyNotificationBean> applyNotificationBeanList = new ArrayList<>();

    public void hideBottomUIMenu(Activity activity) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // API levels 12 to 18 pass View.GONE as the visibility flags. Below 12 nothing
            // changes.
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // On API 19 and later the navigation and status bars are hidden, and the sticky
            // immersive flag lets a swipe show them briefly before they hide again.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * 通知接收分发
     *
     * @param code 通知类型
     * @param data 通知数据
     */
    public void socketNotification(int code, String data) {
        LogUtil.e("socketNotification", "event:" + code + ";" + data);
        // Each code picks a parser and a target: most post a bean on RxBus2, and some also change
        // the cached UserInfo, write preferences or start pool work. Any code not listed is posted
        // as a SocketEvent with its data parsed as JSON, or null when the data is empty.
        if (code == -302) {
            GameEvent gameEvent = new Gson().fromJson(data, GameEvent.class);
            RxBus2.getInstance().post(gameEvent);
        } else if (code == -303) {
            AwardMsg awardMsg = new Gson().fromJson(data, AwardMsg.class);
            RxBus2.getInstance().post(awardMsg);
        } else if (code == -304) {
            AttentBean e = new Gson().fromJson(data, AttentBean.class);
            RxBus2.getInstance().post(e);
        } else if (code == -305) {
            // The fans count is copied into the cached user only while logged in with user info
            // present. The posted bean comes from a second, fastjson parse, so subscribers get a
            // separate object.
            FansAndFollowNumBean e = new Gson().fromJson(data, FansAndFollowNumBean.class);
            if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && UserManager.getInstance().getUserInfo() != null) {
                UserManager.getInstance().getUserInfo().fans_num = e.getTotal_fans_cnt();
            }
            RxBus2.getInstance().post(JSONObject.parseObject(data, FansAndFollowNumBean.class));
        }
        //收取到用户升级任务更新推送
        else if (code == -309) {
            // Only curr_lvl_exp and lvl_up_need_exp are stored on the user, each defaulting to 0
            // when missing. JSON errors are printed.
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                jsonObject.optInt("old_lvl", 0);

                jsonObject.optInt("new_lvl", 0);

                jsonObject.optInt("add_exp", 0);

                int currentExperience = jsonObject.optInt("curr_lvl_exp", 0);

                int nextLevelExperience = jsonObject.optInt("lvl_up_need_exp", 0);
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    userInfo.curr_lvl_exp = currentExperience;
                    userInfo.lvl_up_need_exp = nextLevelExperience;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same payload is parsed again for its level type: 1 stores lv as coinlv and 2
            // stores it as charmlv, each followed by posting the updated UserInfo. Other types
            // change nothing, and errors here are uploaded.
            try {
                org.json.JSONObject userLvlJson = new org.json.JSONObject(data);
                int levelType = userLvlJson.optInt("type");
                if (levelType == 1) {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        userInfo.coinlv = userLvlJson.optLong("lv");
                        RxBus2.getInstance().post(userInfo);
                    }
                } else if (levelType == 2) {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        userInfo.charmlv = userLvlJson.optInt("lv");
                        RxBus2.getInstance().post(userInfo);
                    }
                }
            } catch (Exception e) {
                AnyExtendFunKt.upload(e);
            }
        }
        //收取红点推送
        else if (code == -310) {
            TaskRedBean taskRedBean = JSONObject.parseObject(data, TaskRedBean.class);
            if (taskRedBean != null) {
                // The three red-dot flags are written to the RED preferences file before the bean
                // is posted. A null parse result does neither.
                SPUtilKtKt.writeSPs(
                        SPFileName.RED,
                        new Pair<>("newbie", taskRedBean.newbie),
                        new Pair<>("daily", taskRedBean.daily),
                        new Pair<>("advance", taskRedBean.advance)
                        );
                RxBus2.getInstance().post(taskRedBean);
            }
        } else if (code == -311) {
            // The unlock dialog is posted to the "default" handler only while a TaskCenterActivity
            // is open and not finishing.
            TaskCenterActivity activity = (TaskCenterActivity) AppManager.getAppManager().findActivity(TaskCenterActivity.class);
            if (activity != null && !activity.isFinishing()) {
                HandlerPool.INSTANCE.post("default", () -> {
                    DialogUtilKtKt.showUnlockEverydayTasksDialog(activity);
                });
            }
        }
        //vip等级推送
        else if (code == -313) {
            // Saves the VIP data natively, posts it, then rechecks theme registration; a null
            // parse skips all three.
            VIPExpBean vipExpBean = JSONObject.parseObject(data, VIPExpBean.class);
            if (vipExpBean != null) {
                vipExpBean.asyncSaveData2Native();
                RxBus2.getInstance().post(vipExpBean);
                RegisterThemeUtils.checkThemeRegister();
            }
        } else if (code == -314) {
            //effect变化
            if (!TextUtils.isEmpty(data) && JSON.parseObject(data) != null) {
                SocketEffectChangedEvent effectChangedEvent = new Gson().fromJson(data, SocketEffectChangedEvent.class);
                if (effectChangedEvent != null) {
                    EffectBean effect_map = effectChangedEvent.effect_map;
                    if (UserManager.getInstance().getUserInfo() != null) {
                        UserManager.getInstance().getUserInfo().effect_map = effect_map;
                        UserManager.getInstance().getUserInfo().effect = effectChangedEvent.effect;
                        if (RoomInfoManager.getInstance() != null) {
                            RoomMessageManager roomMessageManager = RoomInfoManager.getInstance().getRoomMessageManager();
                            if (roomMessageManager != null) {
                                roomMessageManager.updateSelfUserInfo();
                            }
                        }
                    }
                    String videoUrl = null;
                    // The avatar item is looked up in the config item map. Only a type 2 item with
                    // a video supplies videoUrl. GoodsDressUpUse then carries flag 1 with that
                    // url, or flag 0 with a null url.
                    if (effect_map != null && Config.getConfig() != null && Config.getConfig().getResult() != null && Config.getConfig().getResult().getItemMap() != null) {
                        MallGoodsConfigBean mallGoodsConfigBean = Config.getConfig().getResult().getItemMap().get(effect_map.getAvatar());
                        if (mallGoodsConfigBean != null && mallGoodsConfigBean.getType() == 2 && mallGoodsConfigBean.getVideo() != null) {
                            videoUrl = mallGoodsConfigBean.getVideo().url;
                        }
                    }
                    RxBus2.getInstance().post(new GoodsDressUpUse(videoUrl, UserManager.getInstance().getUserId(), videoUrl == null ? 0 : 1));
                }
            }
        } else if (code == -315) {
            try {
                // The "tip" text is shown on the "default" handler when the current activity is a
                // BaseActivity. Parse errors are printed.
                String tip = JSON.parseObject(data).getString("tip");
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    HandlerPool.INSTANCE.post("default", () -> {
                        ((BaseActivity) activity).showCustomToast(tip, -1);
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == -508) {
            //添加到事件缓存池
            AllEventViewQueue.INSTANCE.add(code, data);
        } else if (code == -318) {
            InviteUpBusBean e = new Gson().fromJson(data, InviteUpBusBean.class);
            RxBus2.getInstance().post(e);
        } else if (code == -322) {
            // Code -322 is handled entirely by YxUtilExKt.socketNotification.
            YxUtilExKt.socketNotification(code, data);
        }
//绑定cp状态修改
        else if (code == -323) {
            if (!TextUtils.isEmpty(data)) {
                CPSocketEvent cpSocketEvent = new Gson().fromJson(data, CPSocketEvent.class);
                // Action 3 also posts a ChangeRingEvent before the CP event itself. The user's cp
                // state and mate id are then copied from the event when both the user and the
                // event exist.
                if (cpSocketEvent != null && cpSocketEvent.getAction() == 3) {
                    RxBus2.getInstance().post(new ChangeRingEvent());
                }
                RxBus2.getInstance().post(cpSocketEvent);
                if (UserManager.getInstance().getUserInfo() != null && cpSocketEvent != null) {
                    UserManager.getInstance().getUserInfo().setCpState(cpSocketEvent.getAction());
                    UserManager.getInstance().getUserInfo().mate_id = cpSocketEvent.getPeer_id();
                }
            }
        }
        //配置更新
        else if (code == -324) {
            try {

                org.json.JSONObject json = new org.json.JSONObject(data);
                // Without a "static" key, the static config is refreshed and the full config
                // fetched, both on a cached-pool thread. "static": true refreshes only the static
                // part, and false only fetches. A non-boolean value throws and is uploaded.
                if (!json.has("static")) {
                    ThreadPool.INSTANCE.submitToCacheThreadPool(() -> {
                        ConfigUtilKt.initStaticConfig(true);
                        HttpExtendsKt.getIPost().getConfig(0)
                                .enqueue(new retrofit2.Callback<Config>() {
                                    @Override
                                    public void onResponse(Call<Config> call, Response<Config> response) {
                                        try {
                                            Config.saveConfig(response.body().getResult());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Config> call, Throwable t) {

                                    }
                                });
                    });
                } else if (json.getBoolean("static")) {
                    //只需要更新静态部分
                    ThreadPool.INSTANCE.submitToCacheThreadPool(() -> ConfigUtilKt.initStaticConfig(true));

                } else {
                    // A fetched Config is saved through Config.saveConfig. A null body throws
                    // inside the try, and the stored config is left as it was.
                    HttpExtendsKt.getIPost().getConfig(0)
                            .enqueue(new retrofit2.Callback<Config>() {
                                @Override
                                public void onResponse(Call<Config> call, Response<Config> response) {
                                    try {
                                        Config.saveConfig(response.body().getResult());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Config> call, Throwable t) {

                                }
                            });
                }
            } catch (Exception e) {
                AnyExtendFunKt.upload(e);
            }
        } else if (code == -325) {
            //钻石变化
            DiamondsBean diamondsBean = new Gson().fromJson(data, DiamondsBean.class);
            RxBus2.getInstance().post(diamondsBean);

        }else if (code == -327) {
            // 收到日志上报通知
            try {
                // Log upload starts only when update_log is true; a missing key counts as false.
                boolean isUploadLog = new org.json.JSONObject(data).optBoolean(
                        "update_log",
                        false
                );
                if (isUploadLog) {
                    // 如果为 true 则开始上报日志
                    LogFileUtil.INSTANCE.startUploadLog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Fallback for every other code, including unknown ones: the raw data is parsed with
            // fastjson and posted with its code so subscribers can filter by code.
            JSONObject dataString = null;
            if (!TextUtils.isEmpty(data)) {
                dataString = JSON.parseObject(data);
            }
            RxBus2.getInstance().post(new SocketEvent(code, dataString));
        }

    }
}
