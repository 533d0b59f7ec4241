package com.zalrorel.winkchat.view.audio.room.plugin.pk

import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.audio.room.model.RoomPk

/** Higher score first; on equal scores, the player whose score was set earlier first. */
object RoomPkPlayerRankComparator : Comparator<RoomPk.RoomPKPlayer?> {
    /**
     * A null player, or a missing score or time, counts as 0.
     */
    override fun compare(p0: RoomPk.RoomPKPlayer?, p1: RoomPk.RoomPKPlayer?): Int {
        val score0 = p0?.score ?: 0
        val score1 = p1?.score ?: 0
        if (score0 != score1) {
            // Higher score sorts first.
            return (score0 > score1).yes(-1).no(1)
        }
        // Equal scores: the earlier time sorts first.
        return (p0?.time ?: 0L).compareTo(p1?.time ?: 0L)
    }
}
