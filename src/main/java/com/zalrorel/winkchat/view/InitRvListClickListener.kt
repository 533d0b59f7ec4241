/*
 * Reloads the activity's recycler list on a click. The base listener throttles repeated clicks
 * using the given interval.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class InitRvListClickListener(
	private val view: View,
	private val time: Int,
	interval: Int,
	private val activity: RoomPrizeDrawActivity

) : OnPreventRepeatedClickListener(interval) {

	override fun onPreventClick(v: View?) {
		// A null view goes to uploadNullPointerException before the list is reloaded.
		v ?: uploadNullPointerException()
		activity.initRvList()
	}

}
