// Stand-in for the NetEase NIM SDK AVChatCallback: the outcome of a call to the real-time audio stand-in.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
