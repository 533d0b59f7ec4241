/*
 * Base RxJava observer for responses wrapped in NetBean. onNext sorts each response into a success
 * or an error code, and every failure, from the stream or from the server, goes through
 * handlerError. There the message is replaced by the user-facing one from castErrorMsg and passed
 * to the overridable onError(int, Throwable). Only when that returns false does globalHandlerError
 * decide whether to log the user out, show a toast or stay silent. Subscriptions go to the
 * INetObserver given at construction.
 */
package com.zalrorel.winkchat.model.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.view.login.LoginActivity;
import com.zalrorel.winkchat.view.toast.IToast;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import retrofit2.adapter.rxjava2.HttpException;

public abstract class NetResult<V> implements Observer<NetBean<V>> {

    /**
     * Local error categories; handlerError also carries raw server error_code values in the same
     * int.
     */
    public static final int ERROR = -1;
    public static final int ON_SUCCESS_EXCEPTION = -2;
    public static final int SERVER_ERROR = -3;
    public static final int SERVER_RESULT_ERROR = -4;

    private INetObserver observer;

    public NetResult(INetObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Hands the subscription to the owner's INetObserver; NoNetObserver drops it.
        observer.add(d);
    }

    @Override
    public final void onNext(NetBean<V> data) {
        // Three outcomes: ok with a result calls onSuccess, and ok without a result is
        // SERVER_RESULT_ERROR. Not ok uses error_code if it is nonzero, else SERVER_ERROR, with
        // the description or a generic lost-data string as the message.
        if (data.ok) {
            if (data.result != null) {
                // Anything thrown by subclass code in onSuccess becomes ON_SUCCESS_EXCEPTION, so
                // it is reported but never shown to the user as a toast.
                try {
                    onSuccess(data.result);
                } catch (Throwable e) {
                    handlerError(ON_SUCCESS_EXCEPTION, e);
                }
            } else {
                handlerError(SERVER_RESULT_ERROR, new ServerException("服务端返回的result是空"));
            }
        } else if (data.error_code != 0) {
            if (!TextUtils.isEmpty(data.description)) {
                handlerError(data.error_code, new ServerException(data.description));
            } else {
                handlerError(data.error_code, new ServerException(SampleApplicationLike.getApp().getString(R.string.App_LostDataByAccident)));
            }
        } else {
            if (!TextUtils.isEmpty(data.description)) {
                handlerError(SERVER_ERROR, new ServerException(data.description));
            } else {
                handlerError(SERVER_ERROR, new ServerException(SampleApplicationLike.getApp().getString(R.string.App_LostDataByAccident)));
            }
        }
    }

    @Override
    public final void onError(Throwable e) {
        handlerError(ERROR, e);
        // Calls onComplete after a stream error too, so subclass cleanup in onComplete runs
        // whether the request succeeds or fails.
        onComplete();
    }

    private void handlerError(int code, Throwable e) {
        // 转换错误信息的内容，保留原来的堆栈
        Throwable a = new Throwable(castErrorMsg(e));
        a.setStackTrace(e.getStackTrace());
        // A subclass override that returns true has handled the error itself and skips the global
        // logout or toast handling.
        if (!onError(code, a)) {
            globalHandlerError(code, a);
        }
    }

    /**
     * Default reports the two codes that point to a payload or onSuccess problem to Bugly and
     * returns false, so global handling still runs; an override that skips super loses that
     * reporting.
     */
    public boolean onError(int code, Throwable error) {
        // 数据解析及接口数据转换错误时，提交到腾讯Bugly进行捕获
        if (code == ON_SUCCESS_EXCEPTION || code == SERVER_RESULT_ERROR) {
            CrashReport.postCatchedException(error);
        }
        return false;
    }


    @Override
    public void onComplete() {

    }

    /**
     * Receives the non-null result of a successful response; anything it throws goes to
     * handlerError instead of the stream.
     */
    public abstract void onSuccess(V result);

    /**
     * Maps connection, DNS and HTTP failures to the link-failed string and timeouts to the timeout
     * string. A cancelled call yields an empty message, and a null message falls back to the class
     * name: a NullPointerException without a message becomes java.lang.NullPointerException.
     */
    public static String castErrorMsg(Throwable throwable){
        String str = "";
        if (throwable instanceof java.net.ConnectException || throwable instanceof UnknownHostException || throwable instanceof HttpException){
            str = SampleApplicationLike.getApp().getString(R.string.App_NetworkLinkFailed);
        } else if (throwable instanceof java.net.SocketTimeoutException){
            str = SampleApplicationLike.getApp().getString(R.string.App_NetworkLinkTimeout);
        }else {
            if (throwable instanceof IOException && "Canceled".equals(throwable.getMessage())) return "";
            str = throwable.getMessage();
        }
        if (str == null) {
            if (throwable instanceof CancellationException) {
                str = "";
            } else {
                str = throwable.getClass().getName();
            }
        }
        return str;
    }


    /**
     * 处理错误
     */
    public static void globalHandlerError(int code, Throwable error) {
        // Returns early for ON_SUCCESS_EXCEPTION. Otherwise the message selects the action:
        // TOKEN_INVALID and OTHER_DEVICE_ONLINE log the user out, and DEVICE_REGISTER_LIMIT
        // records an event and shows its own string.
        synchronized (NetResult.class) {
            // onSuccess中抛出的异常不走下面的代码
            if (code == ON_SUCCESS_EXCEPTION) {
                return;
            }
            synchronized (NetResult.class) {
                int strRes = 0;
                boolean exit = false;
                switch (error.getMessage()) {
                    case "TOKEN_INVALID":
                        exit = true;
                        strRes = R.string.Login_SessionOutOfTime;
                        break;
                    case "DEVICE_REGISTER_LIMIT":
                        exit = false;
                        strRes = R.string.Error_DeviceRegisterLimit;
                        UmengDiyEventUtilKt.justFirebaseEvent(SampleApplicationLike.getApp(), "Over_limit_register");
                        break;
                    case "OTHER_DEVICE_ONLINE":
                        exit = true;
                        strRes = R.string.Login_AccountLoginAtOtherPlace;
                        break;
                }
                // Logout is skipped while the login page is already shown. Otherwise the session
                // message is stored for the login page to display, then UserManager exits.
                if (exit) {
                    // 已经在Login页面了，就不会在退出了
                    if (LoginActivity.Companion.getCurrShowThisPage()) {
                        return;
                    }
                    if (strRes > 0) {
                        LoginActivity.Companion.setJumpMeShouldAlert(SampleApplicationLike.getApp().getString(strRes));
                    }
                    UserManager.getInstance().exit();
                } else {
                    // 注册设备上限的逻辑走到这里
                    // 如果没网、DNSError等走到了这里
                    if ( code / 100 == 3 ) {
                        return;
                    }
                    String msg = error.getMessage();
                    if (!TextUtils.isEmpty(msg)) {
                        // An empty message, such as the one castErrorMsg gives for cancelled
                        // calls, shows no toast.
                        IToast.showCenter(SampleApplicationLike.getApp(), strRes > 0 ? SampleApplicationLike.getApp().getString(strRes) : msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }
}
