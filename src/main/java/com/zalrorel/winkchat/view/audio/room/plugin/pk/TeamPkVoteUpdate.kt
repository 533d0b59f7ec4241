package com.zalrorel.winkchat.view.audio.room.plugin.pk

import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote

/**
 * One vote update of a team PK: the fragment whose team lists and dialog it updates, and the vote
 * (applyTo applies it).
 */
class TeamPkVoteUpdate(val fragment: TeamPkFragment, val vote: RoomPkVote)
