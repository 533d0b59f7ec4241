/*
 * Function object that, when invoked, passes its stored GiftLineInfo to GiftShowManager.add.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.GiftLineInfo
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager

class GiftShowAddAction(private val giftInfo: GiftLineInfo) : () -> Unit {
    override fun invoke() {
        GiftShowManager.add(giftInfo)
    }
}
