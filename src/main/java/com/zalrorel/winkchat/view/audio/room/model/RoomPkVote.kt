package com.zalrorel.winkchat.view.audio.room.model

/**
 * Unlike RoomPk, every field here is required and non-null, with no defaults, except roomPk: the
 * whole pk a vote may carry, null when the vote has none.
 */
data class RoomPkVote(val player_id: String, val d: Int, val scope: Int, val roomPk: RoomPk? = null)
