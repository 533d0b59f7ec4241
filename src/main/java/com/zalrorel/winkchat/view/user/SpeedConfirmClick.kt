package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.getBaseActivity

/**
 * Confirm button of the VIP speed-up dialog: with coins enough for needCoin it passes the choice
 * on (function); otherwise it closes the dialog and opens the top-up dialog.
 */
internal class SpeedConfirmClick(
    private val dialog: Dialog?,
    private val needCoin: Int,
    private val userCoin: Int,
    private val function: (Unit) -> Unit
) : OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // A balance equal to needCoin counts as enough.
        if (userCoin < needCoin) {
            DialogUtilKt.tryDismiss(dialog)
            v?.let { showBottomPayDialog(it.getBaseActivity(), 22) }
        } else {
            function(Unit)
        }
    }
}
