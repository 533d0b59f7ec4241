/*
 * Click listener guarded against repeated clicks that opens VIPActivity from outer.activity,
 * passing outer.mId as the mId extra. A null clicked view is only reported; the activity still
 * starts.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.VIPActivity

class VipActivityClickListener(private val v: View, private val time: Int, delay: Int, private val outer: BottomPayDialogContext) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v1: View?) {
        if (v1 == null) uploadNullPointerException()
        val c: Context = outer.activity
        val intent = Intent(c, VIPActivity::class.java)
        intent.putExtra("mId", outer.mId)
        c.startActivity(intent)
    }
}
