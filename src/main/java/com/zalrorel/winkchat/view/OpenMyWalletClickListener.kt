package com.zalrorel.winkchat.view

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyWalletActivity

private class OpenMyWalletClickListener(private val view: View,private val time: Int, delay: Int,private val activity: RoomPrizeDrawActivity):OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported; the click still proceeds.
        if (v == null) uploadNullPointerException()
        // Clicks are ignored while rotateing is set.
        if (!activity.rotateing) {
            // Starts from the context that the activity extension returns.
            val context = activity.activity
            context.startActivity(Intent(context, MyWalletActivity::class.java).putExtra("mId", 34))
        }
    }
}

/**
 * The wheel's top-up: like the wallet button above, it opens the wallet (mId 34) unless the wheel
 * is spinning. from names the screen asking ("live" for the room's wheel).
 */
internal fun RoomPrizeDrawActivity.showRecharge(from: String) {
    if (!rotateing) {
        startActivity(Intent(this, MyWalletActivity::class.java).putExtra("mId", 34))
    }
}
