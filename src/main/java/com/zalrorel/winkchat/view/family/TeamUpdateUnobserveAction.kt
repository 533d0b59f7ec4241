/*
 * Calling it passes the held observer to NIM's observeTeamUpdate with false, which unregisters it;
 * this needs the same observer instance that was registered with true.
 */
package com.zalrorel.winkchat.view.family

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.team.TeamServiceObserver
import com.netease.nimlib.sdk.team.model.Team

/**
 * 取消监听群的变动
 */
internal class TeamUpdateUnobserveAction(private val memberUpdateObserver: Observer<List<Team>>) : () -> Unit {
	override fun invoke() {
		NIMClient.getService(TeamServiceObserver::class.java)
			.observeTeamUpdate(memberUpdateObserver, false)
	}
}
