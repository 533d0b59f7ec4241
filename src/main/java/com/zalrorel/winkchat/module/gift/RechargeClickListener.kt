/*
 * Sends the user from the gift dialog to MyWalletActivity to recharge: it logs an event, starts
 * the activity with dialog.ids as the "mId" extra, then dismisses the gift dialog.
 */
package com.zalrorel.winkchat.module.gift

import android.content.Context
import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyWalletActivity

class RechargeClickListener(private val v: View, time: Int, private val dialog: GiftDialog) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        dialog.activity.justFirebaseEvent("Room_Click_rechargebutton")
        val context: Context = dialog.activity
        context.startActivity(Intent(context, MyWalletActivity::class.java).apply {
            putExtra("mId", dialog.ids)
        })
        dialog.dismiss()
    }
}
