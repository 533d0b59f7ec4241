// Part of the in-process stand-in for the NetEase NIM SDK: a request whose result is known when it is made.
// The callback is delivered on the main thread, as the app expects; NIMClient.syncRequest reads it directly.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestResult;
import com.netease.nimlib.sdk.ResponseCode;

public final class LocalFuture<T> implements AbortableFuture<T> {
    private final int code;
    private final T data;
    private final Throwable exception;
    private volatile boolean aborted;

    private LocalFuture(int code, T data, Throwable exception) {
        this.code = code;
        this.data = data;
        this.exception = exception;
    }

    static <T> LocalFuture<T> success(T data) {
        return new LocalFuture<>(ResponseCode.RES_SUCCESS, data, null);
    }

    static <T> LocalFuture<T> failed(int code) {
        return new LocalFuture<>(code, null, null);
    }

    static <T> LocalFuture<T> exception(Throwable exception) {
        return new LocalFuture<>(ResponseCode.RES_EXCEPTION, null, exception);
    }

    public RequestResult<T> toResult() {
        return new RequestResult<>(code, data, exception);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void setCallback(RequestCallback callback) {
        if (callback == null) return;
        LocalStore.get().runOnMain(() -> {
            if (aborted) return;
            if (exception != null) {
                callback.onException(exception);
            } else if (code == ResponseCode.RES_SUCCESS) {
                callback.onSuccess(data);
            } else {
                callback.onFailed(code);
            }
        });
    }

    @Override
    public boolean abort() {
        aborted = true;
        return true;
    }
}
