// Stand-in for the NetEase NIM SDK TeamService: the teams of the logged-in account and their members, kept by
// the in-process IM client.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;
import java.util.Map;

public interface TeamService {
    Team queryTeamBlock(String teamId);

    InvocationFuture<Team> queryTeam(String teamId);

    InvocationFuture<Team> searchTeam(String teamId);

    List<Team> queryTeamListBlock();

    TeamMember queryTeamMemberBlock(String teamId, String account);

    InvocationFuture<TeamMember> queryTeamMember(String teamId, String account);

    InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType);

    InvocationFuture<Void> updateMyMemberExtension(String teamId, Map<String, Object> extension);
}
