/*
 * Opens the VIP purchase history screen from the activity that hosts jumpView. Its base class
 * guards against repeated clicks. A flag can make the launch single top.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class VipHistoryJumpClickListener(private val view:View, private val time: Int, delay:Int, private val jumpView:View, private val isAddSingleTopFlag:Boolean) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?){
        if (v == null) uploadNullPointerException()
        // The !! throws if jumpView is not hosted by an activity.
        jumpView.getActivity()!!.run {
            val it = Intent(this, BuyVIPHistoryActivity::class.java)
            // With the flag set, a history screen already on top is reused instead of being
            // stacked again.
            if (isAddSingleTopFlag) it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(it)
        }
    }
}
