// Stand-in for the NetEase NIM SDK TeamAllMuteModeEnum: who is silenced team-wide.
package com.netease.nimlib.sdk.team.constant;

public enum TeamAllMuteModeEnum {
    Cancel,
    MuteNormal,
    MuteALL
}
