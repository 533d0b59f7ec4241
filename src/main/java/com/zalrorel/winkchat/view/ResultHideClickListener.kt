/*
 * Dismisses one result overlay on the prize draw screen and puts the screen back into its prizeing
 * state. The base listener throttles repeated clicks by the interval.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class ResultHideClickListener(
	private val view: View,
	private val time: Int,
	interval: Int,
	private val activity: RoomPrizeDrawActivity
) : OnPreventRepeatedClickListener(interval) {

	override fun onPreventClick(v: View?) {
		v ?: uploadNullPointerException()

		activity.findViewById<Group>(R.id.resultTitle).visibility = View.GONE
		// Only the first visible overlay is hidden, in the order rule, result_1, resultViews. For
		// example, if rule and result_1 are both visible, only rule is hidden.
		if (activity.findViewById<TextView>(R.id.rule).visibility == View.VISIBLE) {
			activity.findViewById<TextView>(R.id.rule).visibility = View.GONE
		} else if (activity.findViewById<Group>(R.id.result_1).visibility == View.VISIBLE) {
			activity.findViewById<Group>(R.id.result_1).visibility = View.GONE
			// The result_1 background animation is cancelled together with its group.
			activity.result1BgAnim.cancel()
		} else if (activity.findViewById<Group>(R.id.resultViews).visibility == View.VISIBLE) {
			activity.findViewById<Group>(R.id.resultViews).visibility = View.GONE
		}
		// The title text is reset to the default congratulation string on every click, whichever
		// overlay was hidden.
		activity.findViewById<TextView>(R.id.result_title).text =
			activity.getString(R.string.Live_CongratulateToObtain)
		activity.findViewById<Group>(R.id.prizeing).visibility = View.VISIBLE
	}

}
