package com.zalrorel.winkchat.module.nearby.item

import android.content.Context
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog

/**
 * The two ways to unlock a locked feed photo, offered in a bottom list: index 0 is the VIP
 * unlock, index 1 pays with coins. The chosen index goes to the callback; cancel calls nothing.
 */
object FeedUnlockView {
    fun showTwoSelectDialog(context: Context, callback: (Int) -> Unit) {
        val dialog = BottomListDialog(context)
        dialog.setItemList(R.string.UserInfo_VipUnlockFree, R.string.App_UnlockWithCoin)
        dialog.setCallback(BottomListDialog.Callback { index -> callback(index) })
        dialog.show()
    }
}
