// Stand-in for the NetEase NIM SDK RequestCallback: the result of one request of the in-process IM client,
// delivered on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
