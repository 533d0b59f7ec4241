/*
 * Sorts elements ascending by ExitMusicBean sort; any other element type makes the cast throw.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean

class ExitMusicSortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as ExitMusicBean).sort, (o2 as ExitMusicBean).sort)
}
