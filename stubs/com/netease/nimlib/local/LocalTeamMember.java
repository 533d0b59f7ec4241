// Part of the in-process stand-in for the NetEase NIM SDK: one account's membership of a LocalTeam.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.Map;

final class LocalTeamMember implements TeamMember {
    private final String tid;
    private final String account;
    TeamMemberType type = TeamMemberType.Normal;
    boolean inTeam = true;
    boolean mute;
    Map<String, Object> extension;

    LocalTeamMember(String tid, String account) {
        this.tid = tid;
        this.account = account;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        return type;
    }

    @Override
    public boolean isInTeam() {
        return inTeam;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }
}
