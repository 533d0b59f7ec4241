/*
 * Buy button of the speed dialog, with its base class guarding against repeated clicks. With too
 * few coins, it dismisses the dialog and opens the bottom pay dialog. Otherwise it runs the ok
 * callback.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.view.BaseActivity

class VipSpeedBuyClickListener(private val view: View, private val time: Int, delay:Int, private val coin:Int, private val ok:(Unit) ->Unit, private val dialog: AlertDialog, private val outer: VipSpeedDialog) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // Example: 50 coins against a need_coin of 80 takes the recharge path, while exactly 80
        // coins is enough to buy.
        if (coin < outer.bean.need_coin){
            DialogUtilKt.tryDismiss(dialog)
            showBottomPayDialog(outer.owner.activity as BaseActivity, 22)
        }else{
            ok(Unit)
        }
    }
}
