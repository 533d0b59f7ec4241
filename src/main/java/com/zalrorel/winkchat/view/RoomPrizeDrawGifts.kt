/*
 * Builds a new gift lookup keyed by gift id on each call, and returns an empty array when there is
 * no config or gift list.
 */
package com.zalrorel.winkchat.view

import android.util.SparseArray
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift

internal object RoomPrizeDrawGifts :() ->SparseArray<Gift> {
    override operator fun invoke(): SparseArray<Gift> = SparseArray<Gift>().also { array ->
        Config.getConfigValue()?.gifts?.forEach {
            // A later gift with the same id replaces the earlier one.
            array.put(it.id, it)
        }
    }
}
