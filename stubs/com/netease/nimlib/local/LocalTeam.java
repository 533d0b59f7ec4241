// Part of the in-process stand-in for the NetEase NIM SDK: a team kept by LocalStore, with its members.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.LinkedHashMap;
import java.util.Map;

final class LocalTeam implements Team {
    private final String id;
    String name;
    String icon;
    String announcement;
    String extServer;
    int memberLimit;
    TeamAllMuteModeEnum muteMode = TeamAllMuteModeEnum.Cancel;
    TeamMessageNotifyTypeEnum messageNotifyType = TeamMessageNotifyTypeEnum.All;
    /** Members by account. */
    final Map<String, LocalTeamMember> members = new LinkedHashMap<>();

    LocalTeam(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getAnnouncement() {
        return announcement;
    }

    @Override
    public String getExtServer() {
        return extServer;
    }

    /** Members still in the team. */
    @Override
    public int getMemberCount() {
        int count = 0;
        for (LocalTeamMember member : members.values()) {
            if (member.isInTeam()) count++;
        }
        return count;
    }

    @Override
    public int getMemberLimit() {
        return memberLimit;
    }

    @Override
    public TeamAllMuteModeEnum getMuteMode() {
        return muteMode;
    }

    @Override
    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return messageNotifyType;
    }
}
