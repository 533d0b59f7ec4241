/*
 * Forwards a chosen gift and its count from the gift panel to the chat fragment. The recipient
 * list is ignored, and close does nothing.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.module.gift.IActiveListener

class P2PGiftListener(private val fragment: P2PChatFragment) : IActiveListener {
    override fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int) {
        fragment.startDonateGift(gift, number)
    }

    override fun close() {
    }
}
