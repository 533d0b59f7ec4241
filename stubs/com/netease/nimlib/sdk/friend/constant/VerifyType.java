// Stand-in for the NetEase NIM SDK VerifyType: add a friend at once, or ask first.
package com.netease.nimlib.sdk.friend.constant;

public enum VerifyType {
    DIRECT_ADD,
    VERIFY_REQUEST
}
