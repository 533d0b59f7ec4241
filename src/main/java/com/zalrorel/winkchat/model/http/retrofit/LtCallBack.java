/*
 * Relays a Retrofit call's outcome to a listener stored in the CallBackTask registry under a key
 * taken at construction. Each callback looks the key up again: a response passes its body to
 * onResponse, and a failure passes the throwable to onError. If the lookup finds nothing although
 * a non-null listener was given, the loss is posted to Bugly as a LoseCallbackException.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import com.zalrorel.winkchat.model.beans.RCallback;
import com.zalrorel.winkchat.model.http.CallBackTask;
import com.tencent.bugly.crashreport.CrashReport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forwards retrofit results to the listener registered in {@link CallBackTask};
 * reports a lost listener to Bugly.
 */
public class LtCallBack<T extends RCallback> implements Callback<T> {

    /**
     * Set only when construction got a null listener, so a missing listener later is expected and
     * not reported.
     */
    private boolean listenerIsNull = false;

    private ResponseType.type type;
    private String key;

    public LtCallBack(ResponseType.type type, PostRequest.onCallbackListener onCallbackListener) {
        if (onCallbackListener == null) {
            listenerIsNull = true;
        }
        this.type = type;
        // The listener is registered even when null; this key is the only link back to it.
        this.key = CallBackTask.getInstance().add(onCallbackListener);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        PostRequest.onCallbackListener tempListener = (PostRequest.onCallbackListener) CallBackTask.getInstance().get(key);
        if (tempListener == null) {
            if (!listenerIsNull) {
                CrashReport.postCatchedException(new LoseCallbackException(type));
            }
            return;
        }
        // Every HTTP response lands here, including non-2xx ones, whose body() is then null.
        tempListener.onResponse(type, null, response.body());
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        PostRequest.onCallbackListener tempListener = (PostRequest.onCallbackListener) CallBackTask.getInstance().get(key);
        if (tempListener == null) {
            if (!listenerIsNull) {
                CrashReport.postCatchedException(new LoseCallbackException(type));
            }
            return;
        }
        tempListener.onError(type, t, "");
    }

    public static class LoseCallbackException extends Exception {
        public LoseCallbackException(ResponseType.type type) {
            super("lose " + type.name() + " callback");
        }
    }
}
