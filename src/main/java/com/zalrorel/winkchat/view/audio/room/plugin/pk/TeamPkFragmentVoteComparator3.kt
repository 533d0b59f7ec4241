/*
 * Sorts PK players by score, highest first, and breaks ties by the smaller time first. A null
 * player counts as score 0 and time 0.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import java.util.Comparator

object TeamPkFragmentVoteComparator3 : Comparator<RoomPk.RoomPKPlayer> {
    override fun compare(
        o1: RoomPk.RoomPKPlayer?,
        o2: RoomPk.RoomPKPlayer?
    ): Int {
        val sc1 = o1?.score ?: 0
        val sc2 = o2?.score ?: 0

        return if (sc1 != sc2) {
            (sc1 > sc2).yes(-1).no(1)
        } else {
            val t1 = o1?.time ?: 0L
            val t2 = o2?.time ?: 0L
            t1.compareTo(t2)
        }
    }
}
