// Stand-in for the NetEase NIM SDK Team: a group chat the logged-in account belongs to, as kept by the
// in-process IM client.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    String getIcon();

    String getAnnouncement();

    /** Server-side extension (JSON). */
    String getExtServer();

    int getMemberCount();

    int getMemberLimit();

    TeamAllMuteModeEnum getMuteMode();

    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
