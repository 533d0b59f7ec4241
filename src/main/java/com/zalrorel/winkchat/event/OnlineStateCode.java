/*
 * Maps the integer codes 0, 1 and 2 to online states and back.
 */
package com.zalrorel.winkchat.event;

/**
 * Online state a client publishes with its online event.
 */
public enum OnlineStateCode {
    Online(0),
    Busy(1),
    Offline(2);

    private final int value;

    OnlineStateCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OnlineStateCode getOnlineStateCode(int value) {
        for (OnlineStateCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        // Any code other than 0, 1 or 2 gives null, so callers must check.
        return null;
    }
}
