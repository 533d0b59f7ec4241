/*
 * Launcher activity that waits for SDK initialisation and then decides where the user should land.
 * It reads push and deep-link data from the launching intent: notification extras, FCM and NIM
 * notification payloads, or a URI. The resulting target goes to
 * MainHomeActivity.Companion.setPushIntent for the home screen to act on. It then either opens
 * home directly, when a notification extra is present or a home screen already exists, or goes to
 * home or login depending on whether a user is stored.
 */
package com.zalrorel.winkchat.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.SPUtil;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity;
import com.zalrorel.winkchat.view.push.WinkChatMixPushMessageHandler;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LaunchActivity extends BaseActivity {

    /**
     * Stays true until the first monResume ends, so the resume right after creation does not
     * navigate again after monCreate already did.
     */
    private boolean isFirst = true;

    @Override
    protected boolean useSetScreenPortrait() {
        return false;
    }

    @Override
    protected void checkLogin() {
    }

    @Override
    protected boolean isUseShapeAndSelectInXml() {
        return false;
    }

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        // Raises both the Java and the Linux priority of the launching thread; -20 is the most
        // favourable nice value.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        Process.setThreadPriority(-20);
        //第二阶段等待初始化
        try {
            // Blocks until the application delegate's latch is released, so the base setup in
            // super.monCreate runs afterwards; any failure while waiting is logged and launch
            // carries on.
            SampleApplicationLike.get().getSdkInitLatch().await();
        } catch (Throwable e) {
            Log.e("Wink", Log.getStackTraceString(e));
        }
        super.monCreate(savedInstanceState);
        // Installs a global handler that drops every undeliverable RxJava error, which would
        // otherwise go to the default handler and crash the process.
        RxJavaPlugins.setErrorHandler(throwable -> {
            // nothing do
        });
        Log.e("Wink", "Launch");
        // Below API 21 it shows a notice, closes every tracked activity and ends the process, so
        // nothing after this runs.
        if (Build.VERSION.SDK_INT < 21) {
            StringExtendFunKt.showToast(getString(R.string.App_UpdatePhoneSystemVersionTips));
            AppManager.getAppManager().finishAllActivity();
            System.exit(0);
            return;
        }
        BaseAudioRoomActivity.setShow(false);
        // A notification extra takes priority: its target is stored and home opens without the
        // login check in jumpNextPage.
        if (getIntent().hasExtra("notification")) {
            parseNotificationIntent(getIntent());
            goHome();
        } else {
            // MainHomeActivity 不存在时按首次启动处理，否则直接回到首页
            try {
                parseHwIntent();
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }
            // No MainHomeActivity in the stack means a cold start, so the login check picks the
            // next screen; otherwise home is reopened. In both branches parseIntent runs after
            // parseHwIntent and can replace the target it stored, and parse errors are only
            // reported to the crash reporter.
            if (AppManager.getAppManager().findActivity(MainHomeActivity.class) == null) {
                try {
                    parseIntent();
                } catch (Throwable e) {
                    CrashReport.postCatchedException(e);
                }
                firstRun();
            } else {
                try {
                    parseIntent();
                } catch (Throwable e) {
                    CrashReport.postCatchedException(e);
                }
                goHome();
            }
        }

        // Runs on every path that reaches it, including those that have already called finish.
        SPUtil.write("signIn", "canSignIn", true);
    }

    private void goHome() {
        startActivity(new Intent(this, MainHomeActivity.class));
        finish();
    }

    @Override
    public void monNewIntent(Intent intent) {
        super.monNewIntent(intent);
        Log.i("info", "这里进来了吗");
    }

    //解析通知推送
    private void parseNotificationIntent(Intent intent) {
        Log.i("info", "这里三种类型进入直播间通知==");
        String curType = intent.getExtras().getString("type");
        if ("EFB_FriendMsg".equals(curType)) {
            String userId = intent.getExtras().getString("ex_from");
            Log.i("info", "这里收到好友消息通知==" + curType + "ex_from==" + userId);
            Intent pushIntent = new Intent();
            pushIntent.putExtra("type", curType);
            pushIntent.putExtra("ex_from", userId);
            MainHomeActivity.Companion.setPushIntent(pushIntent);
        } else if ("EFB_GotoRoom".equals(curType)) {
            String room = intent.getExtras().getString("ex_room");//应该是发送过来的房间ID
            Log.i("info", "这里进入直播间通知==" + curType + "ex_room==" + room);
            Intent pushIntent = new Intent();
            pushIntent.putExtra("type", curType);
            pushIntent.putExtra("room_id", room);
            MainHomeActivity.Companion.setPushIntent(pushIntent);
        } else if ("EFB_GotoSign".equals(curType)) {
            Log.i("info", "这里签到页面通知==" + curType);
            Intent pushIntent = new Intent();
            pushIntent.putExtra("type", curType);
            MainHomeActivity.Companion.setPushIntent(pushIntent);
        }
    }

    /**
     * 记录完成注册事件
     */
    public void logCompletedRegistrationEvent(String registeMethod) {
        // Same event as BaseApplication.logCompletedRegistrationEvent, but logged with this
        // activity as the context.
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registeMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    private void parseIntent() {
        Log.i("info", "会进来这里吗？LaunchActivity" + getIntent().getExtras());
        Intent intent = getIntent();
        if (intent == null) {
            return;
        } else if (intent.getExtras() != null && intent.getExtras().containsKey("google.delivered_priority")) {
            Log.i("info", "后台这里打印" + getIntent().getExtras().getString("type"));
            parseNotificationIntent(intent);
        }

        // A NIM notification must carry exactly one message, otherwise nothing is stored. A
        // page_url in its push payload wins; failing that, home is told to open a chat for that
        // message's session.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages == null || messages.size() != 1) {
                return;
            }
            IMMessage message = messages.get(0);
            Map<String, Object> map = message.getPushPayload();
            Intent navIntent = null;
            if (map != null && map.get("page_url") != null) {
                String url = map.get("page_url").toString();
                navIntent = WinkChatMixPushMessageHandler.parsePageUrl(url);
            }
            if (navIntent != null) {
                MainHomeActivity.Companion.setPushIntent(navIntent);
            } else {
                Intent chat = new Intent();
                chat.putExtra("type", "chat");
                chat.putExtra("chat_type", messages.get(0).getSessionType().name());
                chat.putExtra("sessionID", messages.get(0).getSessionId());
                chat.putExtra("sessionName", messages.get(0).getFromNick());
                MainHomeActivity.Companion.setPushIntent(chat);
            }
        } else if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
            String payload = NIMClient.getService(MixPushService.class).parseFCMPayload(intent);
            Map json = JSON.parseObject(payload, Map.class);
            String sessionId = (String) json.get("sessionID");
            String sessionType = (String) json.get("sessionType");
            if (sessionId == null || sessionType == null) {
                return;
            }
            IMMessage message = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)), 0L);
            Intent chat = new Intent();
            chat.putExtra("fcmIntent", message);
            MainHomeActivity.Companion.setPushIntent(chat);
        } else if (MainHomeActivity.Companion.getPushIntent() == null) {
            LogUtil.e(getClass().getSimpleName(), "没有解析到意图");
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    private void firstRun() {
        jumpNextPage();
    }

    /**
     * A stored user leads to home, otherwise to login, both without a transition animation; this
     * activity finishes in either case.
     */
    private void jumpNextPage() {
        if (UserManager.getInstance().hasUser()) {
            goMainHome();
        } else {
            UserManager.getInstance().jumpLogin(this, true);
        }
        overridePendingTransition(0, 0);
        finish();
    }

    private void goMainHome() {
        Intent intent = new Intent(this, MainHomeActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void monResume() {
        super.monResume();
        if (!isFirst) {
            jumpNextPage();
        }
        isFirst = false;
    }

    @Override
    protected void monDestroy() {
        super.monDestroy();
    }

    /**
     * Handles launches by URI. A winkchat-scheme URI is parsed as a page URL, and parsing stops if
     * that yields a target. Otherwise the query parameters are collected and a page_url parameter
     * is tried next. Failing that, a chat intent is built from the sessionID, sessionName,
     * chat_type and type parameters, and any absent one becomes a null extra.
     */
    private void parseHwIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        final Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        Intent navIntent = null;
        if ("winkchat".equals(uri.getScheme())) {
            String url = uri.toString();
            navIntent = WinkChatMixPushMessageHandler.parsePageUrl(url);
            // A null result still overwrites any stored target before the query parameters are
            // tried.
            MainHomeActivity.Companion.setPushIntent(navIntent);
        }
        if (navIntent != null) {
            // 如果有这个，直接返回
            return;
        }
        final Set<String> querys = uri.getQueryParameterNames();
        // Capacity is twice the parameter count, so 3 parameters give 6, which keeps the map below
        // its 0.75 load-factor resize threshold.
        final Map<String, String> values = new HashMap<>(querys.size() << 1);
        for (String key : querys) {
            String value = uri.getQueryParameter(key);
            if (value == null) {
                continue;
            }
            value = Uri.decode(value);
            values.put(key, value);
        }
        if (values.containsKey("page_url")) {
            String url = values.get("page_url");
            navIntent = WinkChatMixPushMessageHandler.parsePageUrl(url);
        }
        if (navIntent != null) {
            MainHomeActivity.Companion.setPushIntent(navIntent);
        } else {
            Intent chat = new Intent();
            chat.putExtra("sessionID", values.get("sessionID"));
            chat.putExtra("sessionName", values.get("sessionName"));
            chat.putExtra("chat_type", values.get("chat_type"));
            chat.putExtra("type", values.get("type"));
            MainHomeActivity.Companion.setPushIntent(chat);
        }
    }
}
