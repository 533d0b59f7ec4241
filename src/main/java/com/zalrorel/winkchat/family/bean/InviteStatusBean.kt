package com.zalrorel.winkchat.family.bean

/**
 * The current status of a family invite (the same values as FamilyInvite.status).
 */
data class InviteStatusBean(
        val invite_id: Int = 0,
        val status: Int = 0
)
