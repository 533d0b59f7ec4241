// Stand-in for the NetEase NIM SDK MsgTypeEnum: the kinds of message the app sends and reads.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /** A recent session that has no message yet. */
    undef(-1),
    text(0),
    image(1),
    notification(5),
    avchat(7),
    tip(10),
    custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
