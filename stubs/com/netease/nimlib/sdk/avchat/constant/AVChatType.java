// Stand-in for the NetEase NIM SDK AVChatType: audio or video.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO,
    VIDEO
}
