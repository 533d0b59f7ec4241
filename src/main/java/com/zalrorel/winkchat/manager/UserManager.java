/*
 * Keeps the signed-in user's session for the whole process as a lazily built singleton: the login
 * state, the user profile, the state listeners and any pending network requests. login() moves the
 * state from UNLOGIN to LOGINING and autoLogin posts the cached token to the login endpoint. For a
 * fully registered user it then signs into the NIM SDK synchronously on an IO thread, and back on
 * the main thread either calls loginSuccess or resets the state. loginSuccess, exit, loginError
 * and destroy change the state; all but destroy announce the change through
 * notifyLoginStateChange, which runs on a posted handler task. Most profile getters return null
 * unless the state is LOGINED.
 */
package com.zalrorel.winkchat.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.MatchEvent;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.Comment;
import com.zalrorel.winkchat.model.beans.LoginData;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.UserInfoResult;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.socket.SocketManage;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.RegisterThemeUtils;
import com.zalrorel.winkchat.utils.ThreadPool;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;
import com.zalrorel.winkchat.view.audio.room.manager.MusicUploadManager;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.login.LoginDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class UserManager implements INetObserver {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile UserManager instance;
    //登录状态
    private LoginState loginState = LoginState.UNLOGIN;
    /**
     * A copy-on-write list lets notifyLoginStateChange iterate while a callback registers or
     * unregisters listeners, without a ConcurrentModificationException.
     */
    private List<LoginStateListener> loginStateListenerList = new CopyOnWriteArrayList<>();
    /**
     * Set by loginSuccess and refreshUserInfo, and set to null by exit and destroy; public access
     * goes through getters gated on LOGINED.
     */
    private UserInfo userInfo;
    private boolean isBackUser;
    // Set when a chat is opened from a profile.
    private boolean isChat;
    /**
     * The dialog that judgeLoginAndShowDialog last showed, kept so the next state notification can
     * dismiss it.
     */
    private Dialog loginDialog;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
    }

    public void refreshUserInfo() {
        refreshUserInfo(null);
    }

    /**
     * The static config is initialised inside the emitter on an IO thread, and then the login
     * request is sent again with the cached token. On success userInfo and the config are replaced
     * whatever loginState is, and listener runs on the main thread. Errors go to NetResult and
     * listener is not called.
     */
    public void refreshUserInfo(Function0<Unit> listener) {
        Observable.create((ObservableOnSubscribe<Unit>) emitter -> {
            ConfigUtilKt.initStaticConfig();
            emitter.onNext(Unit.INSTANCE);
            emitter.onComplete();
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .flatMap(it -> HttpExtendsKt.getIPost().login(this.getToken(), JSON.toJSONString(YxUtil.getInstance().getInputDevice())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<LoginData>(this) {
                    @Override
                    public void onSuccess(LoginData data) {
                        userInfo = data.user;
                        Config.saveConfig(data.config);
                        if (listener != null) {
                            listener.invoke();
                        }
                    }
                });
    }

    /**
     * Keeps the cached "old" count of unread likes and replaces "new" with the server's count. For
     * example, a cache of {old:3,new:5} and unread_likers 7 give {old:3,new:7}; with no cached
     * map, old starts at 0.
     */
    private void initUserData(LoginData data) {
        Map<String, Integer> map = CacheManager.INSTANCE.get("unread_likes", new TypeToken<Map<String, Integer>>() {
        }.getType());
        int oldCount = 0;
        if (map != null) {
            oldCount = map.get("old");
        }
        Map<String, Integer> newMap = new HashMap<>();
        newMap.put("old", oldCount);
        newMap.put("new", data.unread_likers);
        CacheManager.INSTANCE.put("unread_likes", newMap);
    }

    /**
     * Returns false while not logged in or for a null or empty id, so userInfo is read only in the
     * LOGINED state.
     */
    public boolean isMe(String userid) {
        if (loginState != LoginState.LOGINED || TextUtils.isEmpty(userid)) {
            return false;
        }
        return userInfo.id.equals(userid);
    }

    /**
     * Whether the logged-in user may manage (delete) this comment: it must be the user's own.
     */
    public boolean judgeIsAdmin(Comment comment) {
        return comment != null && isMe(comment.user_id);
    }

    public boolean isBackUser() {
        return isBackUser;
    }

    public void setIsChat(boolean isChat) {
        this.isChat = isChat;
    }

    /**
     * The IM (NIM) account of a user: the app signs users into NIM under their user id, so it is
     * the id itself.
     */
    public String getOpenId(String userId) {
        return userId;
    }

    /**
     * Takes the name, avatar and signature of one's own freshly fetched profile into the stored
     * self data, then calls listener. Nothing is taken while logged out or when the profile is
     * missing.
     */
    public void updateMySelf(UserInfoResult result, Function0<Unit> listener) {
        UserInfo fresh = result.getUserInfo();
        if (loginState == LoginState.LOGINED && userInfo != null && fresh != null) {
            userInfo.name = fresh.name;
            userInfo.photo = fresh.photo;
            userInfo.sig = fresh.sig;
        }
        listener.invoke();
    }

    /**
     * Returns null in the LOGINING and UNLOGIN states, even if a profile is still held.
     */
    public String getUserId() {
        if (loginState != LoginState.LOGINED) {
            return null;
        }
        return userInfo.id;
    }

    /**
     * Duplicates are ignored, so each listener is called once per notification.
     */
    public void registerListener(LoginStateListener listener) {
        if (loginStateListenerList.contains(listener)) {
            return;
        }
        loginStateListenerList.add(listener);
    }

    public void unregisterListener(LoginStateListener listener) {
        loginStateListenerList.remove(listener);
    }

    /**
     * Checks only for a cached token, not the state: it is true during LOGINING and after a
     * network failure in autoLogin, since neither removes the token.
     */
    public boolean hasUser() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * The token is written by loginSuccess and removed by exit and loginError.
     */
    public String getToken() {
        return CacheManager.INSTANCE.get("http_token");
    }

    public LoginState getLoginState() {
        return loginState;
    }

    public boolean isLogin() {
        if (loginState == null) {
            return false;
        }
        return loginState == LoginState.LOGINED;
    }

    /**
     * Each listener receives loginState as it is when the posted task runs, not when this method
     * was called. Two quick changes can therefore both report the later state.
     */
    public void notifyLoginStateChange() {
        HandlerPool.INSTANCE.post("notify", () -> {
            // Any failure of dismiss is swallowed and the reference is dropped either way.
            if (loginDialog != null && loginDialog.isShowing()) {
                try {
                    loginDialog.dismiss();
                } catch (Throwable ignore) {
                }
                loginDialog = null;
            }
            if (loginStateListenerList == null || loginStateListenerList.isEmpty()) {
                return;
            }
            for (LoginStateListener listener : loginStateListenerList) {
                listener.onLoginStateChange(loginState);
            }
        });
    }

    /**
     * Returns null without showing anything for a finishing or destroyed activity, and loginDialog
     * is then left unchanged.
     */
    private Dialog showLoginProgressDialog(Activity activity) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return null;
        }
        loginDialog = DialogUtilKtKt.showLoading(activity, activity.getString(R.string.Login_loadingPleaseWait), true);
        return loginDialog;
    }

    /**
     * Before the prompt appears, destroy(false) wipes the session and cancels pending requests,
     * and the album and video upload managers are cleared. The OK button opens the login page.
     */
    private Dialog showGotoLoginDialog(Activity activity) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return null;
        }
        getInstance().destroy(false);
        AlbumManager.getInstance().destroy();
        UploadVideoManager.getInstance().clearAll();
        LoginDialog dialog = new LoginDialog(activity);
        dialog.setOkClick(view -> jumpLogin(activity));
        loginDialog = dialog;
        dialog.show();
        return loginDialog;
    }

    /**
     * LOGINING shows a progress dialog, UNLOGIN shows the login prompt and LOGINED shows nothing
     * and gives a null dialog. The state is read after the dialog is shown; destroy(false) keeps
     * it UNLOGIN, so the pair matches the dialog.
     */
    public Pair<LoginState, Dialog> judgeLoginAndShowDialog(Activity activity) {
        Dialog resultDialog = null;
        if (loginState == LoginState.LOGINING) {
            resultDialog = showLoginProgressDialog(activity);
        }
        if (loginState == LoginState.UNLOGIN) {
            resultDialog = showGotoLoginDialog(activity);
        }
        return new Pair<>(loginState, resultDialog);
    }

    public enum LoginState {
        LOGINED, LOGINING, UNLOGIN
    }

    /**
     * 重新登录
     */
    public void jumpLogin(Activity activity) {
        if (activity == null) return;
        LoginActivity.Companion.startLoginPage(activity);
    }

    public void jumpLogin(Activity activity, boolean logout) {
        if (activity == null) return;
        LoginActivity.Companion.startLoginPage(activity, logout);
    }

    /**
     * Synchronized and guarded, so calls made while a request is in flight or after login do
     * nothing. Listeners hear LOGINING before the request starts.
     */
    public synchronized void login() {
        if (loginState != LoginState.UNLOGIN) {
            return;
        }
        loginState = LoginState.LOGINING;
        notifyLoginStateChange();
        autoLogin();
    }

    private synchronized void autoLogin() {
        // The token is captured here and later copied into serverToken, so loginSuccess caches the
        // same token again.
        String token = getToken();
        add(HttpExtendsKt.getIPost()
                .login(token, JSON.toJSONString(YxUtil.getInstance().getInputDevice()))
                .subscribeOn(Schedulers.io())
                .flatMap(bean -> {
                    // A response that is not ok becomes an error carrying its description, which
                    // the error handler below checks for TOKEN_INVALID.
                    if (!bean.ok) {
                        throw new Exception(bean.description);
                    }
                    LoginData result = bean.result;
                    // Only users with a completed signup are signed into NIM. syncRequest blocks
                    // the IO thread until NIM answers, and the first pair value tags this path
                    // with 1 instead of 0.
                    if (result.user.signup_success) {
                        LoginInfo info = new LoginInfo(result.user.id, result.nim_token);
                        int resultCode = NIMClient.syncRequest(YxUtil.getInstance().logIn(info)).code;
                        return Observable.just(new Pair<>(1, new Pair<>(result, resultCode)));
                    }
                    return Observable.just(new Pair<>(0, new Pair<>(result, 0)));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // With tag 1, NIM result code 200 completes the login; any other code resets
                    // to UNLOGIN and shows the network notice. With tag 0 the login page opens and
                    // loginState is left as it is.
                    if (pair.first > 0) {
                        if (pair.second.second == 200) {
                            pair.second.first.serverToken = token;
                            loginSuccess(pair.second.first);
                        } else {
                            loginState = LoginState.UNLOGIN;
                            notifyLoginStateChange();
                            BaseActivity.Companion.showNetInfo(true, 1);
                        }
                    } else {
                        jumpLogin(AppManager.getAppManager().currentActivity());
                    }
                }, e -> {
                    // The comparison ignores case, and a null message falls to the else branch.
                    if ("TOKEN_INVALID".equalsIgnoreCase(e.getMessage())) {
                        loginError();
                    } else {
                        loginState = LoginState.UNLOGIN;
                        notifyLoginStateChange();
                        BaseActivity.Companion.showNetInfo(true, 1);
                    }
                }));
    }

    /**
     * Returns null unless LOGINED, and setUserInfo below ignores writes in any other state.
     */
    public UserInfo getUserInfo() {
        if (loginState == LoginState.LOGINED) {
            return userInfo;
        }
        return null;
    }

    public void setUserInfo(UserInfo userInfo) {
        if (loginState == LoginState.LOGINED) {
            this.userInfo = userInfo;
        }
    }

    /**
     * Ends the session locally. Audio room rows are deleted on the cache pool, the NIM side is
     * logged out, and the token, likes, follows and music upload keys are dropped, so hasUser
     * becomes false. Listeners are then notified and MainHomeActivity is brought up.
     */
    public synchronized void exit() {
        ThreadPool.INSTANCE.submitToCacheThreadPool(() -> AudioRoomActivity.Companion.getDao().deleteAll());
        YxUtil.getInstance().isOnline = false;
        C.configSuccessTime = 0;
        YxUtil.getInstance().logOut();
        C.NIM_TOKEN = "";
        loginState = LoginState.UNLOGIN;
        userInfo = null;
        // The socket is disconnected here only in TCP socket mode, while destroy disconnects it
        // unconditionally.
        if (C.isTcpSocket) {
            SocketManage.getSocket().disconnect();
        }
        CacheManager.INSTANCE.remove("unread_likes", "http_token", "follows",
                MusicUploadManager.INSTANCE.getCacheKey());
        notifyLoginStateChange();
        // With no live MainHomeActivity it is started in a new task from the application context;
        // otherwise a MatchEvent is posted and it is started from the existing one.
        Activity activity = AppManager.getAppManager().findActivity(MainHomeActivity.class);
        if (activity == null) {
            Intent intent = new Intent(SampleApplicationLike.getApp(), MainHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SampleApplicationLike.getApp().startActivity(intent);
        } else {
            RxBus2.getInstance().post(new MatchEvent());
            activity.startActivity(new Intent(activity, MainHomeActivity.class));
        }
    }


    /**
     * 退出登录
     */
    public synchronized void loginError() {
        // The token is removed first so hasUser turns false. The login page opens only if none is
        // already open and a current activity exists.
        CacheManager.INSTANCE.remove("http_token");
        loginState = LoginState.UNLOGIN;
        notifyLoginStateChange();
        if (AppManager.getAppManager().findActivity(LoginActivity.class) == null) {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity != null) {
                jumpLogin(activity);
            }
        }
    }

    /**
     * The config and token are cached and userInfo is set to LOGINED before NIM, the socket and
     * the listeners are told, so they all see a logged-in session.
     */
    public synchronized void loginSuccess(LoginData data) {
        Config.saveConfig(data.config);
        C.NIM_TOKEN = data.nim_token;
        // A null or empty serverToken is stored as an empty string, so hasUser then reports false.
        CacheManager.INSTANCE.put("http_token", android.text.TextUtils.isEmpty(data.serverToken) ? "" : data.serverToken);
        UmengDiyEventUtilKt.justFlyerEvent(SampleApplicationLike.getApp(), "af_login", new kotlin.Pair<>(data.userid, data.user.name));
        // For example, greet_back_gift 2 gives true and 0 gives false.
        isBackUser = data.greet_back_gift > 0;
        initUserData(data);
        userInfo = data.user;
        loginState = LoginState.LOGINED;
        YxUtil.getInstance().loginSuccess();
        SocketManage.getSocket().connect();
        notifyLoginStateChange();
        // The crash reporter's user id is the user's name, read from the profile set just above.
        CrashReport.setUserId(SampleApplicationLike.getApp(), userInfo.name);
        BaseActivity.Companion.showNetInfo(false, null);
        submitFireToken();
        RegisterThemeUtils.checkThemeRegister();
        // MainHomeActivity is started only if none is alive.
        MainHomeActivity activity = (MainHomeActivity) AppManager.getAppManager().getActivity(MainHomeActivity.class);
        if (activity == null) {
            Intent intent = new Intent(SampleApplicationLike.getApp(), MainHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SampleApplicationLike.getApp().startActivity(intent);
        }
    }

    /**
     * Does nothing until a token is cached under "firetoken"; it is sent with the session token
     * and the result is only logged.
     */
    public void submitFireToken() {
        String token = CacheManager.INSTANCE.get("firetoken");
        if (token == null) {
            return;
        }
        HttpExtendsKt.getIPost()
                .submitFireBaseToken(getInstance().getToken(), token)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean data) {
                        Log.i("info", "通知提交token后台返回" + data);
                    }
                });
    }

    public interface LoginStateListener {
        void onLoginStateChange(LoginState state);
    }

    /**
     * With flag false the singleton and listeners survive, as showGotoLoginDialog needs. With flag
     * true both are dropped, so the next getInstance builds a new manager. Unlike exit, this keeps
     * http_token and notifies no one.
     */
    public void destroy(boolean flag) {
        loginState = LoginState.UNLOGIN;
        userInfo = null;
        SocketManage.getSocket().disconnect();
        CacheManager.INSTANCE.remove("unread_likes");
        // Cancels a pending autoLogin request so it cannot call loginSuccess after the reset.
        clearNet();
        if (flag) {
            loginStateListenerList = null;
            instance = null;
        }
    }

    /**
     * Created lazily by add, and disposed and set to null by clearNet, so the next add starts a
     * fresh container.
     */
    private CompositeDisposable netList;

    /**
     * The INetObserver hook; autoLogin registers its subscription here so that destroy can cancel
     * it.
     */
    @Override
    public void add(Disposable disposable) {
        if (netList == null) {
            netList = new CompositeDisposable();
        }
        netList.add(disposable);
    }

    private void clearNet() {
        if (netList != null) {
            netList.clear();
            netList = null;
        }
    }
}
