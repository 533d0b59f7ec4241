package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.content.Context
import android.content.Intent
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.alert.AlertDialog
import com.zalrorel.winkchat.view.user.MyCouponActivity

/**
 * The confirm popup supportCameraDialog shows: the app's AlertDialog, built and ready to show.
 */
class MainPopup(context: Context) : AlertDialog(context) {
    init {
        builder()
    }
}

/**
 * Shows a MainPopup offering the user's coupons; its confirm button hands the popup to [onSure],
 * cancel just closes it.
 */
fun Context.supportCameraDialog(onSure: (AlertDialog) -> Unit) {
    val popup = MainPopup(this)
    popup.setMsg(getString(R.string.RedPacket_MyCoupons))
        .setPositiveButton(getString(R.string.Common_Sure)) { onSure(popup) }
        .setNegativeButton(getString(R.string.Common_Cancel), null)
    popup.show()
}

/**
 * Opens the red-packet coupons page, as the coupon system message does.
 */
fun redPackIntent(context: Context): Intent = Intent(context, MyCouponActivity::class.java)
