/*
 * Dismisses the given dialog through DialogUtilKt.tryDismiss on any click of the view it is
 * attached to.
 */
package com.zalrorel.winkchat.module.gift

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.DialogUtilKt

/**
 * 礼物商店弹窗取消释放
 */
internal class GiftDialogDismissClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        DialogUtilKt.tryDismiss(dialog)
    }
}
