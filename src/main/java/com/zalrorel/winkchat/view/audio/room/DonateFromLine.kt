/*
 * Sends a gift from the room's gift line and then updates the stored coin balance. It picks
 * between an ordinary room donation and a fudai donation by curIsFudai. Both branches unwrap the
 * response with checkAndGet, and the coin write and RxBus2 post only run after that call returns a
 * result.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.GiftDonateResult
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.showBottomPayDialog

suspend fun BaseAudioRoomActivity.donateFromLine() {
    val result: GiftDonateResult
    if (curIsFudai.not()) {
        result = IPost.roomDonate(
            chatRoomInfo.roomid,
            curUserIds,
            curGift,
            hitNum,
            curHitId,
            false,
            curIsPackage,
            1,
            sendAllMic
        ).checkAndGet(
            this
        ) { tag, code, err ->
            when (tag) {
                "COIN_LOW" -> {
                    // This callback handles two tags: low coins open the bottom pay dialog and low
                    // slots show a toast, and both return true; any other tag returns false.
                    showBottomPayDialog(this, 32)
                    true
                }

                "SLOT_LOW" -> {
                    // SLOT_LOW shows the low-gifts toast instead of the pay dialog.
                    showCustomToast(getString(R.string.Mall_GiftsInBagIsLow))
                    true
                }

                else -> false
            }
        }
    } else {
        // The fudai path sends all = false and routes errors through a LineClickDonateResult that
        // wraps a LineClickDonateCallback on this activity.
        result = IPost.donateFudaiFromRoom(
            curUserIds, curGift, hitNum, curHitId,
            chatRoomInfo.roomid, all = false, allMic = sendAllMic
        ).checkAndGet(
            errorListener = LineClickDonateResult(LineClickDonateCallback(this))
        )
    }
    // The new balance is saved as a string on the cached user info and posted on RxBus2 as a
    // CoinBean for any subscriber.
    UserManager.getInstance().userInfo.coin = result.coin.toString()
    RxBus2.getInstance().post(CoinBean(result.coin))
}

/**
 * The block BaseAudioRoomActivity.lineClickDonate runs for each tap of a combo.
 */
internal suspend fun lineClickDonateBlock(activity: BaseAudioRoomActivity) = activity.donateFromLine()
