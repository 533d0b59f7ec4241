/*
 * Bridges JavaScript in a WebView to the host activity: pages call classWithNative with a command
 * name and a JSON string, and parse handles it on the UI thread by finishing the activity,
 * entering a room, navigating web history, launching an app activity, or passing the request to
 * the host's Callback. The other @JavascriptInterface methods return session data (user id, token,
 * channel, language, a login-state code) or open wallet screens. The host sets the WebView,
 * Callback and close-window Runnable; commands that need a missing Callback or Runnable are
 * ignored, and release() drops all of them together with the activity.
 */
package com.zalrorel.winkchat.view.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.ChannelEnum;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;
import com.zalrorel.winkchat.view.user.GetCoinDetailActivity;
import com.zalrorel.winkchat.view.user.MyWalletActivity;
import com.zalrorel.winkchat.view.web.bean.CallBean;
import com.zalrorel.winkchat.view.web.bean.RightMenu;
import com.zalrorel.winkchat.view.web.bean.ShareInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptParse {
    public static String jsInterfaceName = "winkApi";
    private BaseActivity activity;

    /**
     * Run for the "closewin" command; when none is set, that command does nothing.
     */
    private Runnable closeWinListener = null;

    private Callback callback;

    /**
     * Implemented by the host for the UI actions that a page asks for but this class does not
     * perform itself.
     */
    public interface Callback {
        void setRightMenu(RightMenu rightMenu);

        void vipPayClose(boolean isSuccess);

        void openVipDialog();

        void openShareDialog();

        void openShareDialog(ShareInfo shareInfo);

        void setLoginJsCallback(String goalCall);

    }

    private WebView webView;
    private Gson gson;


    public JavaScriptParse(BaseActivity activity) {
        this.activity = activity;
        gson = new Gson();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Drops every reference to the host so the page no longer holds the activity, view or
     * callback.
     */
    public void release() {
        this.callback = null;
        this.webView = null;
        this.activity = null;
        this.closeWinListener = null;
    }

    @JavascriptInterface
    public void classWithNative(String className, String params) {
        // WebView calls @JavascriptInterface methods off the main thread, so the command is posted
        // to the UI thread before it touches views or starts activities.
        activity.runOnUiThread(() -> parse(className, params));

    }

    private void parse(String className, String params) {
        // An empty command is ignored, and an unknown one falls through to default without effect.
        if (TextUtils.isEmpty(className)) return;
        switch (className) {
            case "close":
                //关闭当前页面
                activity.finish();
                break;
            case "openroom":
                try {
                    // Expects something like {"room_id":"123"}; the id is parsed to the int 123,
                    // and a non-numeric value or bad JSON is reported to CrashReport instead of
                    // entering a room.
                    JSONObject openRoomObj = new JSONObject(params);
                    String roomId = openRoomObj.optString("room_id");
                    if (!TextUtils.isEmpty(roomId)) {
                        RoomUtils.enterRoom(activity, Integer.parseInt(roomId));
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
                break;
            case "openLoginPop":
                showLoginStateDialog(params);
                break;
            case "addRightPageItem":
                setRightMenu(params);
                break;
            case "openUserCall":
                call(params);
                break;
            case "openViewSharePop":
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // The share data is a JSON string nested under "params" in the outer
                        // object, so it is parsed a second time by Gson into ShareInfo.
                        String jsonObj = jsonObject.optString("params");
                        ShareInfo shareInfo = gson.fromJson(jsonObj, ShareInfo.class);
                        callback.openShareDialog(shareInfo);
                    } catch (Throwable e) {
                        CrashReport.postCatchedException(e);
                    }
                }
                break;
            case "back":
                // Goes back in web history first, and closes the activity only when there is no
                // history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
                break;
            case "closewin":
                if (closeWinListener != null) {
                    closeWinListener.run();
                }
                break;
            case "openPage":
                openActivity(params);
                break;
            case "openViewBuyVipPop":
                if (callback != null) {
                    callback.openVipDialog();
                }
                break;
            case "vipPayClose":
                if (callback != null) {
                    // Defaults to false when params is missing or not JSON, so the host is still
                    // told the payment view closed.
                    boolean isPaySuccess = false;
                    try {
                        JSONObject obj = new JSONObject(params);
                        isPaySuccess = obj.optBoolean("isSuccess");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callback.vipPayClose(isPaySuccess);
                }
                break;
            default:
                break;

        }
    }


    public void setCloseWinListener(Runnable closeWinListener) {
        this.closeWinListener = closeWinListener;
    }

    /**
     * Expects {"params":{"callBack":"..."}}; the script is handed to the host so it can run after
     * a later login, and it runs at once through a "javascript:" URL when the user is already
     * logged in.
     */
    private void showLoginStateDialog(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String goalCall = jsonObject.optJSONObject("params").optString("callBack");
            if (callback != null) {
                callback.setLoginJsCallback(goalCall);
            }
            if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first == UserManager.LoginState.LOGINED) {
                webView.loadUrl("javascript:" + goalCall);
            }
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }

    private void call(String paramStr) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first != UserManager.LoginState.LOGINED) {
            return;
        }

        if (TextUtils.isEmpty(paramStr)) return;
        try {
            CallBean params = gson.fromJson(paramStr, CallBean.class);
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Expects {"page_name": a fully qualified class name, "params":
     * [{"type","key","value","typeClass"}]}; the class must carry the app package prefix and be an
     * Activity, and any JSON, number or reflection error is reported to CrashReport without
     * starting anything.
     */
    public void openActivity(String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject object = new JSONObject(json);
            String pageName = object.optString("page_name");
            if (!isAppClass(pageName)) return;
            Class activityClass = Class.forName(pageName);
            if (!Activity.class.isAssignableFrom(activityClass)) return;
            Intent intent = new Intent(activity, activityClass);

            JSONArray array = object.optJSONArray("params");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json_params = array.getJSONObject(i);
                    String type = json_params.optString("type");
                    String key = json_params.optString("key");
                    String value = json_params.optString("value");
                    // The type is lowercased, so "Int" works; e.g.
                    // {"type":"int","key":"uid","value":"42"} adds the int extra uid=42, while an
                    // unrecognised type adds nothing.
                    switch (type.toLowerCase()) {
                        case "string":
                            intent.putExtra(key, value);
                            break;
                        case "int":
                            intent.putExtra(key, Integer.parseInt(value));
                            break;
                        case "long":
                            intent.putExtra(key, Long.parseLong(value));
                            break;
                        case "float":
                            intent.putExtra(key, Float.parseFloat(value));
                            break;
                        case "double":
                            intent.putExtra(key, Double.parseDouble(value));
                            break;
                        case "boolean":
                            intent.putExtra(key, Boolean.parseBoolean(value));
                            break;
                        case "serializable":
                            // If typeClass fails the prefix check, the method returns, so the
                            // whole launch is abandoned rather than just this extra.
                            if (!isAppClass(json_params.optString("typeClass"))) return;
                            Class mClass = Class.forName(json_params.optString("typeClass"));
                            intent.putExtra(key, (Serializable) gson.fromJson(value, mClass));
                            break;
                        case "parcelable":
                            if (!isAppClass(json_params.optString("typeClass"))) return;
                            Class c = Class.forName(json_params.optString("typeClass"));
                            intent.putExtra(key, (Parcelable) gson.fromJson(value, c));
                            break;
                    }
                }
            }
            activity.startActivity(intent);

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Plain prefix test on the fully qualified name; null gives false.
     */
    private static boolean isAppClass(String className) {
        return className != null && className.startsWith("com.zalrorel.winkchat.");
    }

    private void setRightMenu(String paramStr) {
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            // Like the share command, the menu JSON is a string nested under "params".
            String jsonObj = jsonObject.optString("params");
            RightMenu rightMenu = gson.fromJson(jsonObj, RightMenu.class);
            if (callback != null) callback.setRightMenu(rightMenu);
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * 当前账号
     */
    @JavascriptInterface
    public String currentUid() {
        // Logged-out callers get an empty string rather than null.
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED) {
            return UserManager.getInstance().getUserId();
        } else {
            return "";
        }
    }

    /**
     * 获取Ticket
     */
    @JavascriptInterface
    public String getTicket() {
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED) {
            return UserManager.getInstance().getToken();
        } else {
            return "";
        }
    }

    /**
     * Id of the user the page is acting on; while empty, activeUid() falls back to the logged-in
     * user's id.
     */
    private String activeUid = "";

    public void setActiveUid(String uid) {
        this.activeUid = uid;
    }

    /**
     * 操作的对象用户ID
     */
    @JavascriptInterface
    public String activeUid() {
        if (TextUtils.isEmpty(activeUid) && UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED) {
            return UserManager.getInstance().getUserId();
        }
        return activeUid;

    }

    /**
     * 当前渠道ID
     */
    @JavascriptInterface
    public int currentChannel() {
        return ChannelEnum.getChannelId();
    }

    /**
     * 判断登录状态
     */
    @JavascriptInterface
    public int getLoginState() {
        UserManager.LoginState loginState = UserManager.getInstance().getLoginState();
        // Maps the state to the codes the page reads: 0 for not logged in, 2 for logging in, and 1
        // for any other state.
        switch (loginState) {
            case UNLOGIN:
                return 0;
            case LOGINING:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * 当前使用的语言
     */
    @JavascriptInterface
    public String currentLanguage() {
        return LanguageManager.getAppCode();
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void openShareDialog() {
        // Checked both before posting and again inside the runnable, since release() may clear the
        // callback before it runs.
        if (null == callback) return;
        activity.runOnUiThread(() -> {
            if (null != callback) {
                callback.openShareDialog();
            }
        });
    }

    /**
     * 金币明细
     */
    @JavascriptInterface
    public void openCoinDetail() {
        // Opens the coin detail screen with key_type 1.
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, GetCoinDetailActivity.class).putExtra("key_type", 1)));
    }

    /**
     * 提现弹窗
     */
    @JavascriptInterface
    public void openWithdrawDialog() {
        // After release() the activity is null, and the call is then ignored.
        if (null == activity) return;
        activity.runOnUiThread(() -> activity.startActivity(new MyWalletActivity.Builder().setDefaultPage(1).build(activity)));
    }


}
