/*
 * A single shared click listener that does nothing when clicked.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View

/**
 * 礼物商店弹窗监听
 */
internal object GiftDialogNoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
