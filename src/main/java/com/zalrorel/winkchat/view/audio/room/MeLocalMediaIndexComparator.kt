/*
 * Sorts elements ascending by MeLocalMedia index; any other element type makes the cast throw.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia

class MeLocalMediaIndexComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as MeLocalMedia).index, (o2 as MeLocalMedia).index)
}
