/*
 * Runs process-wide startup for the app. The BaseApplication is passed to the constructor, and the
 * instance whose onCreate ran last is kept in a static so get() and getApp() can reach it from
 * anywhere. onCreate initializes the NetEase IM SDK in every process with the options built here.
 * In the main process only, it also sets up push handling, UI libraries, analytics, crash
 * reporting and background preloads. Activity lifecycle callbacks count started activities to
 * switch the IM SDK between foreground and background, and forward resume and pause to Adjust and
 * billing.
 */
package com.zalrorel.winkchat.app.tinker;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.alibaba.fastjson.parser.ParserConfig;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.socket.SocketManage;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.BillingClientLifecycle;
import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.utils.PictureResourcesConfig;
import com.zalrorel.winkchat.utils.PreImageLoader;
import com.zalrorel.winkchat.utils.SPUtil;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.ThreadPool;
import com.zalrorel.winkchat.utils.UpdateUtil;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.view.BaseApplication;
import com.zalrorel.winkchat.view.LaunchActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.iwidget.NewWinkChatRefreshLayout;
import com.zalrorel.winkchat.view.push.WinkChatMixPushMessageHandler;
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NosTokenSceneConfig;
import com.netease.nimlib.sdk.NotificationFoldStyle;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.twitter.sdk.android.core.Twitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public class SampleApplicationLike {
    /**
     * Set at the very start of onCreate from System.currentTimeMillis(), so it marks when startup
     * began; it stays zero until then.
     */
    public static long startTime;
    /**
     * Assigned in onCreate, not in the constructor, so get() returns null until onCreate has run.
     */
    private static  SampleApplicationLike sampleApplicationLike;
    private final static String TAG = "BaseApplication";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Number of activities started but not yet stopped; isBackground treats zero or less as
     * background.
     */
    private int count = 0;
    /**
     * Static although it is written through the constructor, so the static getApp() can return the
     * latest application.
     */
    static BaseApplication application;
    /**
     * Created only by initForThread, which runs only in the main process; it stays null in other
     * processes.
     */
    private CountDownLatch sdkInit;
    /**
     * Rewritten each time options() builds the IM SDK options; getNotificationConfig returns null
     * before that.
     */
    private static StatusBarNotificationConfig config;
    public CoroutineScope appScope;

    public SampleApplicationLike(BaseApplication application) {
        this.application = application;
    }


    public static SampleApplicationLike get() {
        return sampleApplicationLike;
    }

    public Application getApplication() {
        return application;
    }


    /**
     * Looked up on every call rather than stored; onCreate registers the result as a process
     * lifecycle observer, and every activity resume calls its onResume.
     */
    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.Companion.getInstance(getApplication());
    }

    public void onCreate() {
        sampleApplicationLike = this;
        startTime = System.currentTimeMillis();
        Application app=getApplication();
        String packageName = app.getPackageName();
        // Read from /proc and used only below, to pick the WebView data directory suffix; it may
        // be null.
        String processName = getProcessName(android.os.Process.myPid());
        boolean mainProcess = NIMUtil.isMainProcess(app);
        if (mainProcess)
            Log.e("Wink", "app start");
        sampleApplicationLike = this;
        // Observing ProcessLifecycleOwner ties billing to the lifecycle of the whole process, not
        // of any single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(getBillingClientLifecycle());

        // 在默认线程中持续执行Looper，并上报其中的异常
        HandlerPool.INSTANCE.post("default", ()->{
            // Looper.loop rethrows any exception from a dispatched message and returns. Catching
            // it, reporting it through CrashReport and looping again keeps the "default" thread
            // handling later messages instead of letting it die.
            while (true){
                try {
                    Looper.loop();
                } catch (Throwable e){
                    CrashReport.postCatchedException(e);
                }
            }
        });
        Twitter.initialize(application);
        String aChannel = UpdateUtil.getChannel(getApplication());
        // Must run before NIMClient.init, because options() reads C.isCanShock() to set
        // notification vibrate and ring.
        C.initCanShock(getApplication());
        // 初始化云信IM sdk
        NIMClient.init(getApplication(), loginInfo(), options());

        // NIMClient.init above runs in every process; the push handler, the library setup and
        // turning notifications on run only in the main one.
        if (NIMUtil.isMainProcess(getApplication())) {
            // 注册自定义推送消息处理
            NIMPushClient.registerMixPushMessageHandler(new WinkChatMixPushMessageHandler());
            needMainProcessInit();
            NIMClient.toggleNotification(true);
            YxUtil.getInstance().initNIMClientNotification();
        }

        CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow handler = CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow.INSTANCE;
        // Because of the SupervisorJob, a failing child coroutine cancels neither appScope nor its
        // siblings; uncaught exceptions go to the handler, and work runs on the main dispatcher
        // unless told otherwise.
        Job job = SupervisorKt.SupervisorJob(null);
        appScope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain()).plus(handler).plus(new CoroutineName("Application")));


        getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (1, foreground), B starts (2), A stops (1, no change), B stops
                // (0, background). Switching between activities therefore never flips the state.
                count++;
                if (count == 1) {
                    changeToForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on every resume, so the socket connection is rechecked whenever any screen
                // comes back while a user is logged in.
                if (UserManager.getInstance().isLogin()) {
                    SocketManage.getSocket().checkConnect();
                }
                Adjust.onResume();
                getBillingClientLifecycle().onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps count from going negative when a stop arrives without a matching
                // counted start, such as for an activity started before these callbacks were
                // registered.
                if (count > 0) {
                    count--;
                    if (count <= 0) {
                        changeToBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {


            }
        });
        // From Android 9, processes may not share one WebView data directory, so each process uses
        // its own name as the suffix, or "core" when the name could not be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName1 = TextUtils.isEmpty(processName)?"core":processName;
            WebView.setDataDirectorySuffix(processName1);
        }
        try {
            // Creating and at once destroying a WebView loads the WebView implementation during
            // startup. Any Throwable, for example from a missing WebView provider, is printed and
            // startup continues.
            WebView webView = new WebView(getApp());
            webView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // initForThread and AppsFlyer run only in the main process, while the HTTP cache and
        // Adjust below run in every process.
        if (mainProcess) {
            initForThread();
            // The listener only logs the attribution data, one line per key and value; nothing
            // else reads it.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                    Log.e("flyer", "onConversionDataSuccess");
                    for (String attrName : map.keySet())
                        Log.e("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }

                @Override
                public void onConversionDataFail(String s) {
                    Log.d("LOG_TAG", "error getting conversion data: " + s);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    Log.e("flyer", "onAppOpenAttribution");
                    for (String attrName : map.keySet())
                        Log.e("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }

                @Override
                public void onAttributionFailure(String s) {
                    Log.e("LOG_TAG", "error onAttributionFailure : " + s);
                }
            };
            // init must come before startTracking, which starts reporting with the listener given
            // here.
            AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplication());
            AppsFlyerLib.getInstance().startTracking(getApplication());
        }
        // Set up the HTTP cache directory：
        File cacheDirectory = new File(getApplication().getCacheDir(), "http");
        try {
            // 128 * 1024 * 1024 = 134,217,728 bytes at most. On IOException no cache is installed,
            // and requests simply go uncached.
            HttpResponseCache.install(cacheDirectory, 128 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String appToken = "YOUR_ADJUST_APP_TOKEN";  // 正式token
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(getApplication(), appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        // Returning true lets Adjust open any deferred deep link it receives.
        config.setOnDeeplinkResponseListener(uri -> true);
        Adjust.onCreate(config);
    }


    private void initBugly() {
        // Runs on the "sdkInitThread", so crash reporting is not active until the latch counts
        // down.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this.application);
        strategy.setUploadProcess(true);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Toast needs a Looper, so the new thread prepares its own and then loops to keep
                // it alive while the toast shows. The callback returns the default map at once,
                // without waiting for the restart.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(application, R.string.App_Restarting, Toast.LENGTH_LONG).show();
                        restart();
                        Looper.loop();
                    }
                }.start();
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }
        });
        //init bugly
        CrashReport.initCrashReport(getApplication(),
                "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setIsDevelopmentDevice(this.application, false);
        // Turns on fastjson's safe mode for the global parser config, which disables autoType for
        // every parse that uses it.
        ParserConfig.getGlobalInstance().setSafeMode(true);
    }

    private void restart() {

        //获取启动app的启动Intent
        Intent intent = getApplication().getBaseContext().getPackageManager().getLaunchIntentForPackage(getApplication().getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //开始启动
        getApplication().startActivity(intent);
    }

    /**
     * The cmdline file holds the process name followed by NUL bytes and no newline, so readLine
     * returns the whole content. trim strips the trailing NULs because it removes every character
     * at or below U+0020. Returns null on any failure, and the reader is closed in finally.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Uses the code saved under "language"/"code". If it is empty, LanguageManager computes one
     * first. The same string serves as both the Locale language and the app code, so a saved "ar"
     * gives new Locale("ar").
     */
    public void initLanguageSetting() {
        String appCode = SPUtil.readString("language", "code");
        if (TextUtils.isEmpty(appCode)) {
            LanguageManager.INSTANCE.initCode();
            appCode = LanguageManager.getAppCode();
        }
        String language = appCode;
        LanguageManager.setLanguage(getApplication(), new Locale(language), language);
    }

    private SDKOptions options() {
        SDKOptions options = new SDKOptions();
        // 如果将新消息通知提醒托管给 SDK 完成，需要在此配置通知提醒栏信息。
        options.appKey = "YOUR_NIM_APP_KEY";
        // Kept in the static field so getNotificationConfig can hand the same object to other
        // code; each call replaces it.
        config = new StatusBarNotificationConfig();
        config.notificationEntrance = LaunchActivity.class; // 点击通知需要跳转到的页面
        // Green LED, blinking 1000 ms on and 1500 ms off.
        config.ledARGB = 0xff00ff00;
        config.vibrate = C.isCanShock() ;
        config.ring =  C.isCanShock() ;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // 通知铃声相对路径
        config.notificationSound = "android.resource://" + getApplication().getPackageName() + "/raw/message_audio";
        // 通知栏消息展开显示
        config.notificationFoldStyle = NotificationFoldStyle.EXPAND;
        options.statusBarNotificationConfig = config;

        String sdkPath;
        try {
            // getExternalCacheDir returns null when external storage is unavailable. The resulting
            // NullPointerException is caught and the internal cache dir is used, so the root
            // always ends in /winkchat/nim.
            sdkPath = application.getExternalCacheDir().getAbsolutePath() + "/winkchat/nim";
        } catch (Exception e) {
            sdkPath = application.getCacheDir().getAbsolutePath() + "/winkchat/nim";
        }

        if (!TextUtils.isEmpty(sdkPath))
            options.sdkStorageRootPath = sdkPath;

        options.preloadAttach = true;
        options.thumbnailSize = 240 ;

        // Answers the SDK's user lookups through UserService.getUserInfo and logs the name, or
        // null when the account is unknown.
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(account);
                Log.d(TAG, "getUserInfo-name:" + (info == null ? null : info.getName()));
                return info;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(account);
                // An unknown account gets an empty display name rather than null.
                if (info == null)
                    return "";
                Log.d(TAG, "getDisplayNameForMessageNotifier-name:" + info.getName());
                return info.getName();
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String account) {
                // Every notification avatar is the launcher icon, whatever the session or account.
                return BitmapFactory.decodeResource(application.getResources(), R.mipmap.ic_launcher);
            }
        };

        // Push credentials for FCM and for the Huawei, Xiaomi, Meizu, vivo and OPPO channels; the
        // SDK picks the channel at runtime.
        MixPushConfig pushConfig = new MixPushConfig();
        pushConfig.fcmCertificateName = "winkAndroidFCM";
        pushConfig.hwAppId = "YOUR_HUAWEI_APP_ID";
        pushConfig.hwCertificateName = "winkchatHuawei";
        pushConfig.xmAppId = "YOUR_XIAOMI_APP_ID";
        pushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        pushConfig.xmCertificateName = "xiaomi";
        pushConfig.mzAppId = "YOUR_MEIZU_APP_ID";
        pushConfig.mzAppKey = "YOUR_MEIZU_APP_KEY";
        pushConfig.mzCertificateName = "winkchatMeizu";
        pushConfig.vivoCertificateName = "vivo";
        pushConfig.oppoAppId = "YOUR_OPPO_APP_ID";
        pushConfig.oppoAppKey = "YOUR_OPPO_APP_KEY";
        pushConfig.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        pushConfig.oppoCertificateName = "winkchatOppo";
        options.mixPushConfig = pushConfig;
        options.mNosTokenSceneConfig = createNosTokenScene();
        return options;
    }

    private static NosTokenSceneConfig createNosTokenScene() {
        NosTokenSceneConfig nosTokenSceneConfig = new NosTokenSceneConfig();
        // Both the default IM scene and the default profile scene get an expiry of 60.
        nosTokenSceneConfig.updateDefaultIMSceneExpireTime(60);
        nosTokenSceneConfig.updateDefaultProfileSceneExpireTime(60);
        return nosTokenSceneConfig;
    }

    private LoginInfo loginInfo() {
        // With null, NIMClient.init does not log any account in during initialization.
        return null;
    }

    /**
     * Null outside the main process and before initForThread. Waiting on it blocks until initBugly
     * has finished, including the fastjson safe-mode switch.
     */
    public CountDownLatch getSdkInitLatch(){
        return sdkInit;
    }

    private void initForThread(){
        // Runs synchronously, before any of the pool tasks below are submitted.
        CacheManager.INSTANCE.init(getApplication());

        // TCagent:统计U-E-SDK
        TCAgent.init(application, "YOUR_TALKINGDATA_APP_ID", UpdateUtil.getChannel(getApplication()));
        // TCagent:统计功能结束

        ThreadPool.INSTANCE.submitToCacheThreadPool(LanguageManager.INSTANCE::initLanguage);
        // Turns TalkingData's own logging off while keeping its reporting of uncaught exceptions
        // on.
        TCAgent.LOG_ON = false;
        TCAgent.setReportUncaughtExceptions(true);

        // A count of 1 means a single countDown, done after initBugly, releases every waiter.
        sdkInit = new CountDownLatch(1);
        Thread initBuglyThread = new Thread(() -> {
            // bugly
            initBugly();
            sdkInit.countDown();
        }, "sdkInitThread");
        initBuglyThread.start();



        // The pool tasks run concurrently, with no order among them or relative to the Bugly
        // thread.
        ThreadPool.INSTANCE.submitToCacheThreadPool(()->{
            // 预先初始化网络请求
            PostRequest.getPostRequest();
            // 预先初始化GlideImg
            int iconSize = ScreenUtil.dip2px(application,28);
            Glide.with(application).asGif().load(R.drawable.tab_home3).preload(iconSize, iconSize);

        });

        ThreadPool.INSTANCE.submitToCacheThreadPool(()->{
            // 初始化allConfig
            ConfigUtilKt.initStaticConfig();
            Config.getConfig();
        });

        // 监听系统语言变化，重新创建主页
        BroadcastReceiver mLocaleChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter only admits ACTION_LOCALE_CHANGED, and the check repeats it before
                // acting.
                if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                    // The main screen is relaunched only if it already exists; otherwise the new
                    // locale is picked up the next time it is created.
                    if (AppManager.getAppManager().findActivity(MainHomeActivity.class) != null){
                        // NEW_TASK is required when starting an activity from the application
                        // context. The extra tells MainHomeActivity to reapply the language and
                        // recreate itself.
                        SampleApplicationLike.getApp().startActivity(new Intent(SampleApplicationLike.getApp(), MainHomeActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("reSetLanguageAndReCreateMain", true));
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getApp().registerReceiver(mLocaleChangeReceiver, intentFilter);
    }


    private void needMainProcessInit(){
        LtRecyclerViewManager libraryManager = LtRecyclerViewManager.INSTANCE;
        libraryManager = libraryManager.init(getApplication());
        // Every refresh layout that the list library creates becomes a NewWinkChatRefreshLayout.
        libraryManager.setRefreshLayoutConstructorFunction((context, attr)-> new NewWinkChatRefreshLayout(context, attr));
        libraryManager.setNoItemTextColor(getApplication().getResources().getColor(R.color.white));
        libraryManager.setUpLayoutId(R.layout.lt_up_loading);
        // Exceptions caught inside the list library are passed to upload rather than thrown.
        libraryManager.setOnLtViewsCatchHandler(e-> AnyExtendFunKt.upload(e));

        // 初始化picture选择工具
        PictureSelectionConfig.init(getApplication(), new PictureResourcesConfig());
        // 初始化画廊监听事件
        ZoomMediaLoader.getInstance().init(new PreImageLoader());
        // Applied last, after the library setup, with the saved or computed language code.
        initLanguageSetting();

    }

    /**
     * YxUtil receives true for background here and false in changeToForeground; both are called
     * only when count crosses zero.
     */
    public void changeToBackground() {
        YxUtil.getInstance().changeToBackground(true);
    }

    public void changeToForeground() {
        YxUtil.getInstance().changeToBackground(false);
    }

    /**
     * Also true before any activity has started, since count begins at zero.
     */
    public boolean isBackground() {
        return count <= 0;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return config;
    }

    /**
     * Returns the application given to the constructor; null until a SampleApplicationLike has
     * been constructed.
     */
    public static Context getApp() {
        return application;
    }

}
