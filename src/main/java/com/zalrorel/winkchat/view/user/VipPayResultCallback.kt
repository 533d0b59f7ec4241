/*
 * After payment, logs a Firebase event only on success, then reloads the VIP info in both cases.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.utils.justFirebaseEvent

internal class VipPayResultCallback(private val handler: VipInitPayHandler) : (Boolean) -> Unit{
    override fun invoke(b: Boolean) {
        if (b) justFirebaseEvent(handler.activity, "VIP_click_paybutton_successful")
        handler.activity.getVipInfo()
    }
}
