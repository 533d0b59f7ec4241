// Stand-in for the NetEase NIM SDK TeamMember: one account's membership of a team.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.io.Serializable;
import java.util.Map;

public interface TeamMember extends Serializable {
    String getAccount();

    TeamMemberType getType();

    boolean isInTeam();

    /** Whether this member is silenced in the team. */
    boolean isMute();

    Map<String, Object> getExtension();
}
