// Stand-in for the NetEase NIM SDK AttachStatusEnum: whether the attachment file is at hand.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def,
    transferring,
    transferred,
    fail
}
