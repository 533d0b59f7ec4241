package com.zalrorel.winkchat.view.audio.room.plugin.pk

import com.zalrorel.winkchat.utils.extend.*
import com.zalrorel.winkchat.view.audio.room.model.RoomPk

// Higher score first; on equal scores the player who reached it earlier comes first
object PkPlayerScoreComparator : Comparator<RoomPk.RoomPKPlayer?> {
    override fun compare(p0: RoomPk.RoomPKPlayer?, p1: RoomPk.RoomPKPlayer?): Int {
        // A null player or score counts as 0, so it sorts after any positive score.
        val scoreA = p0?.score?:0
        val scoreB = p1?.score?:0

        if(scoreA != scoreB){
            return (scoreA > scoreB).yes(-1).no(1)
        }

        val timeA = p0?.time?:0L
        val timeB = p1?.time?:0L

        // Equal times, including both missing (counted as 0), return 0.
        return timeA.compareTo(timeB)

    }
}
