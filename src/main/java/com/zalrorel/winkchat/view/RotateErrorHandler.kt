/*
 * Handles a failed rotation request. It cancels the activity's requestNetRotateTimer, hides every
 * board cell and clears the rotateing flag.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R

internal class RotateErrorHandler(
	private val outer: RequestResultWithNotAnimatorCallback
) : (String, Int, Throwable) -> Boolean {

	override fun invoke(method: String, code: Int, error: Throwable): Boolean {
		outer.activity.requestNetRotateTimer?.cancel()
		for (select in outer.activity.selectBoard) {
			select.visibility = View.INVISIBLE
		}
		outer.activity.rotateing = false
		// Returns true only for code 400 with the message COIN_LOW, after showing a toast and
		// tapping coin_add. Any other error returns false.
		if (code == 400 && "COIN_LOW" == error.message) {
			// 余额不足
			outer.activity.showCustomToast(outer.activity.getString(R.string.Error_CoinLow))
			outer.activity.findViewById<ImageView>(R.id.coin_add).performClick()
			return true
		}
		return false
	}
}
