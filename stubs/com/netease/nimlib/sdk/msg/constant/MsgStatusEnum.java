// Stand-in for the NetEase NIM SDK MsgStatusEnum: the send status of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending(0),
    success(1),
    fail(2);

    private final int value;

    MsgStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
