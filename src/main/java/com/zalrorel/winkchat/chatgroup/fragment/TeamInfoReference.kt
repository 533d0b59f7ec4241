/*
 * Exposes the fragment's teamInfo as a property. Reads pass straight through, while assigning null
 * throws a NullPointerException.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import com.netease.nimlib.sdk.team.model.Team

internal class TeamInfoReference(private val fragment: TeamChatFragment) {
    var teamInfo: Team?
        get() {
            return fragment.teamInfo
        }
        set(value) {
            fragment.teamInfo = value!!
        }
}
