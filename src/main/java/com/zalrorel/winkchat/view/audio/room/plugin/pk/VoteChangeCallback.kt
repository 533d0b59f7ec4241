package com.zalrorel.winkchat.view.audio.room.plugin.pk

import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote

/**
 * One vote update of a team PK: the fragment whose team lists and dialog it updates, and the vote
 * (voteChangeUnit applies it).
 */
class VoteChangeCallback(val fragment: TeamPkFragment, val vote: RoomPkVote)
