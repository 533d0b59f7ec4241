/*
 * Pairs a request's type and data with a listener stored in CallBackTask under a key; this object
 * keeps only the key. onResponse looks the listener up and posts its call onto the "default"
 * handler. onFailure looks it up and calls onError on the current thread. When the lookup finds
 * nothing, both return without calling it.
 */
package com.zalrorel.winkchat.socket;

import com.zalrorel.winkchat.model.http.CallBackTask;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.model.http.retrofit.ResponseType;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class TcpCallBack {
    private ResponseType.type type;
    private String simpleData;
    private String key;

    public TcpCallBack(ResponseType.type type, String simpleData, TcpCallbackListener listener) {
        this.type = type;
        this.simpleData = simpleData;
        // The key from add is the only link to the listener, and every later lookup goes through
        // it.
        key = CallBackTask.getInstance2().add(listener);
    }

    public TcpCallbackListener getCallbackListener() {
        return (TcpCallbackListener) CallBackTask.getInstance2().get(key);
    }

    public void onResponse(final String response) {
        final TcpCallbackListener mCallbackListener = (TcpCallbackListener) CallBackTask.getInstance2().get(key);
        if (mCallbackListener == null) {
            LogUtil.e(this.getClass().getSimpleName(), "callback is null");
            return;
        }
        HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
            @Override
            public Unit invoke() {
                mCallbackListener.onResponse(type, simpleData, response);
                return Unit.INSTANCE;
            }
        });
    }

    public void onFailure(Throwable e) {
        final TcpCallbackListener mCallbackListener = (TcpCallbackListener) CallBackTask.getInstance2().get(key);
        if (mCallbackListener == null) {
            return;
        }
        mCallbackListener.onError(type, e, simpleData);
    }

    public interface TcpCallbackListener {

        void onResponse(final ResponseType.type type, String simpleData, String response);

        /**
         * The default forwards only the type and the error to PostRequest.onError, so simpleData
         * is ignored unless an implementation overrides this.
         */
        default void onError(ResponseType.type type, Throwable e, String simpleData){
            PostRequest.onError(type, e);
        }
    }
}
