/*
 * Immutable PK vote record: a player id and two integers.
 */
package com.zalrorel.winkchat.view.audio.room.model

data class RoomPkVote(val player_id: String, val d: Int, val scope: Int)
