// Stand-in for the NetEase NIM SDK CustomNotification: a pass-through notice (JSON content) from an account,
// handed to observers registered with MsgServiceObserve.observeCustomNotification.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomNotification implements Serializable {
    private final String fromAccount;
    private final String content;

    public CustomNotification(String fromAccount, String content) {
        this.fromAccount = fromAccount;
        this.content = content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "CustomNotification{from=" + fromAccount + ", content=" + content + "}";
    }
}
