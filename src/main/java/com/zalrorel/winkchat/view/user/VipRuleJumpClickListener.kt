/*
 * Opens the web page screen with the fixed VIP rules page and the rule title taken from resources.
 * The screen is started from the activity that hosts jumpView, and the base class guards against
 * repeated clicks.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class VipRuleJumpClickListener(private val view:View, private val time: Int, delay:Int, private  val jumpView:View, private  val isAddSingleTopFlag:Boolean) : OnPreventRepeatedClickListener(delay){
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // The !! throws when jumpView has no hosting activity.
        jumpView.getActivity()!!.run {
            val it = Intent(this, HtmlActivity::class.java).putExtra(HtmlActivity.open_url_key, "https://assets.app.example/h5/vip/about.html")
                .putExtra(HtmlActivity.def_title_key, R.string.Rank_RuleTitle.toText())
            // With the flag set, a web screen already on top receives this intent instead of a new
            // copy being created.
            if (isAddSingleTopFlag) it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(it)
        }
    }
}
