/*
 * Handles the gift dialog's send button: it checks that a gift is chosen and, in an audio room,
 * that exactly one user is selected, then logs an event and hands the ids and package gift count
 * to dialog.checkGiftCoin.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View

import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SendGiftClickListener(private val v: View, time: Int, private val dialog: GiftDialog) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val curGift = dialog.curGift
        if (dialog.isAudioRoom) {
            dialog.users ?: return
            // With no user or two users selected the sum is 0 or 2, so the click is dropped with
            // no feedback.
            if (dialog.users!!.sumBy { if (it.isSelect) 1 else 0 } != 1) return
        }
        curGift ?: return
        dialog.activity.justFirebaseEvent("Room_Sent_gift")
        dialog.checkGiftCoin(dialog.context, dialog.ids, dialog.giftView.currPackageGiftNumber, true)
    }

}
