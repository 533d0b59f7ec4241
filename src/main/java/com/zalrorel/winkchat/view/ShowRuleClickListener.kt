/*
 * Click handler that switches the result panel to the lottery rule text. It sets the title, hides
 * the result and prizing groups, and shows the title group and rule view.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

private class ShowRuleClickListener(private val view: View,private val time: Int, delay: Int,private val activity: RoomPrizeDrawActivity):OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // While the wheel spins, the click is ignored, so a running draw's panel is not replaced
        // by the rules.
        if (!activity.rotateing) {
            activity.findViewById<TextView>(R.id.result_title).text = activity.getString(R.string.Live_LotteryRule)
            activity.findViewById<Group>(R.id.result_1).setShow(false)
            // Both result groups are hidden so that only the rule text shows under the title.
            activity.findViewById<Group>(R.id.resultViews).visibility = View.GONE
            activity.findViewById<Group>(R.id.resultTitle).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
            activity.findViewById<Group>(R.id.prizeing).visibility = View.GONE
        }
    }
}
