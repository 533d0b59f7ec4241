/*
 * Loads team info in two steps. A locally held team from queryTeamBlock is used first if none is
 * set yet. Then a server query runs synchronously inside withIO, and on success it updates the
 * title and the adapter.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.withIO
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.model.Team

internal suspend fun TeamChatFragment.loadTeamInfo() {
    if (teamInfo == null) {
        teamService.queryTeamBlock(teamId)?.apply {
            teamInfo = this
        }
    }
    withIO {
        NIMClient.syncRequest(teamService.queryTeam(teamId))
    }.apply {
        // Only code 200 applies the result. The adapter is fully redrawn only when the team name
        // has changed.
        if (code == 200) {
            teamInfo = data as Team
            requireView().findViewById<TextView>(R.id.titleName).text = teamInfo!!.name
            if (mAdapter.teamName != teamInfo!!.name) {
                mAdapter.teamName = teamInfo!!.name
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
