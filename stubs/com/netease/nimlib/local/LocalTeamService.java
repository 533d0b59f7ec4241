// Part of the in-process stand-in for the NetEase NIM SDK: TeamService and TeamServiceObserver over the teams
// of the logged-in account in LocalStore. The app makes its teams through its own server, so a team is known
// here only once stored; queries of other teams answer 404 (null for the blocking ones).
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalTeamService implements TeamService, TeamServiceObserver {
    private final LocalStore store = LocalStore.get();

    private LocalTeam team(String teamId) {
        return teamId == null ? null : store.current().teams.get(teamId);
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        synchronized (store.lock) {
            return team(teamId);
        }
    }

    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
        Team team = queryTeamBlock(teamId);
        return team == null ? LocalFuture.failed(ResponseCode.RES_ENONEXIST) : LocalFuture.success(team);
    }

    /**
     * Looks only in the logged-in account's stored teams here. In the NIM SDK, searchTeam asks the
     * server and also finds teams the account has not joined.
     */
    @Override
    public InvocationFuture<Team> searchTeam(String teamId) {
        return queryTeam(teamId);
    }

    /** The teams the logged-in account is still in. */
    @Override
    public List<Team> queryTeamListBlock() {
        List<Team> list = new ArrayList<>();
        synchronized (store.lock) {
            String me = store.account();
            for (LocalTeam team : store.current().teams.values()) {
                LocalTeamMember member = team.members.get(me);
                if (member != null && member.isInTeam()) list.add(team);
            }
        }
        return list;
    }

    @Override
    public TeamMember queryTeamMemberBlock(String teamId, String account) {
        synchronized (store.lock) {
            LocalTeam team = team(teamId);
            return team == null || account == null ? null : team.members.get(account);
        }
    }

    @Override
    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        TeamMember member = queryTeamMemberBlock(teamId, account);
        return member == null ? LocalFuture.failed(ResponseCode.RES_ENONEXIST) : LocalFuture.success(member);
    }

    @Override
    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        LocalTeam team;
        synchronized (store.lock) {
            team = team(teamId);
            if (team == null) return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
            team.messageNotifyType = notifyType;
        }
        store.post(LocalStore.TOPIC_TEAM_UPDATE, Collections.<Team>singletonList(team));
        return LocalFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> updateMyMemberExtension(String teamId, Map<String, Object> extension) {
        synchronized (store.lock) {
            LocalTeam team = team(teamId);
            LocalTeamMember member = team == null ? null : team.members.get(store.account());
            if (member == null || !member.isInTeam()) return LocalFuture.failed(ResponseCode.RES_ENONEXIST);
            member.extension = extension == null ? null : new HashMap<>(extension);
        }
        return LocalFuture.success(null);
    }

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        store.observe(LocalStore.TOPIC_TEAM_UPDATE, observer, register);
    }
}
