// Stand-in for the NetEase NIM SDK InvocationFuture: the pending result of a request of the in-process IM
// client. The callback is raw because the app passes callbacks of wider or looser types (RequestCallback<Any>).
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    @SuppressWarnings("rawtypes")
    void setCallback(RequestCallback callback);
}
