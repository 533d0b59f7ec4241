/*
 * Supplies the NIM TeamService by asking NIMClient for it on every call, as a function object.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService

internal object TeamServiceProvider : () -> TeamService {
    override fun invoke(): TeamService {
        return NIMClient.getService(TeamService::class.java)
    }
}
