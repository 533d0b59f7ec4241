// Stand-in for the NetEase NIM SDK TeamMessageNotifyTypeEnum: which team messages notify this account.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All,
    Mute
}
