// Stand-in for the NetEase NIM SDK NotificationType: kinds of chat-room notification the app handles, with the
// value they carry; undefined for any other value (the app's own room events use 1000 and up).
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined(-1),
    ChatRoomManagerAdd(305),
    ChatRoomManagerRemove(306),
    ChatRoomMemberMuteAdd(312),
    ChatRoomMemberMuteRemove(313);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NotificationType typeOfValue(int value) {
        for (NotificationType type : values()) {
            if (type.value == value) return type;
        }
        return undefined;
    }
}
