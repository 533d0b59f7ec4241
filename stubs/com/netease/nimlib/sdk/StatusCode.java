// Stand-in for the NetEase NIM SDK StatusCode: the online status of the in-process IM client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN(1),
    LOGINING(4),
    LOGINED(6),
    KICKOUT(7);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** True where the client does not log in again by itself: kicked out (or never logged in). */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == UNLOGIN;
    }

    public boolean wontAutoLoginForever() {
        return this == KICKOUT;
    }
}
