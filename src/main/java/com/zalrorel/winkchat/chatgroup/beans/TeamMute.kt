package com.zalrorel.winkchat.chatgroup.beans

/**
 * A member's mute state in the family team, as queryTeamMute answers it. all is the team-wide
 * mute; dur is the mute left in seconds, 0 when not muted and -1 when muted for good; last_mute
 * is the index of the mute length last chosen, -1 for the permanent one.
 */
class TeamMute {
    var all: Boolean = false
    var dur: Long = 0
    var last_mute: Int = 0
}
