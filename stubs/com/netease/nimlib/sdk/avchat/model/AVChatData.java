// Stand-in for the NetEase NIM SDK AVChatData: the real-time room that was joined.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

public class AVChatData {
    private final String roomName;
    private final AVChatType chatType;

    public AVChatData(String roomName, AVChatType chatType) {
        this.roomName = roomName;
        this.chatType = chatType;
    }
}
