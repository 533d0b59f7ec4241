/*
 * Callbacks to close, and to donate a gift in a given number to listed users.
 */
package com.zalrorel.winkchat.module.gift

import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo

interface IActiveListener {
    fun close()
    fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int)

}
