/*
 * Click handler for the wheel's triple-draw button: it checks the balance against button_coins[2],
 * then either requests three draws or sends the user to top up.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

private class DrawThreeClickListener(private val view: View,private val time: Int, delay: Int,private val activity: RoomPrizeDrawActivity):OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        when {
            // Index 2 belongs to the three-draw button; a null balance counts as "0", so any
            // positive cost shows the low-coin toast.
            activity.wheel.button_coins[2] > (UserManager.getInstance().userInfo?.coin ?: "0").toInt() -> {
                activity.showCustomToast(activity.getString(R.string.Error_CoinLow))
                // Simulates a tap on coin_add so that button's own handler runs.
                activity.findViewById<ImageView>(R.id.coin_add).performClick()
            }
            else -> {
                activity.requestResult(3)
            }
        }
    }
}
