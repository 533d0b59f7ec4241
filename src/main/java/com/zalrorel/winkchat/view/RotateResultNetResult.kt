/*
 * Handles the server's rotation result. On success it cancels requestNetRotateTimer, steps the
 * shared index back to the last shown cell and starts the rotation toward the returned grids,
 * using two values chosen by the button. On error it resets the board, and it handles COIN_LOW
 * separately.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomWheelGrid
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.asArrayList
import kotlin.jvm.internal.Ref

internal class RotateResultNetResult(
	private val observable: INetObserver,
	observer: INetObserver,
	private val activity: RoomPrizeDrawActivity,
	private val currShowIndex: Ref.IntRef,
	private val button: Int,
	activity3: RoomPrizeDrawActivity
) : NetResult<ArrayList<RoomWheelGrid>>(observer) {

	override fun onSuccess(result: ArrayList<RoomWheelGrid>) {
		val ids = result
		activity.requestNetRotateTimer?.cancel()
		// The tick timer leaves the index one past the shown cell, so this step moves it back. An
		// index of 0 wraps to the hard-coded 11, which is the last cell only when the board has 12
		// cells.
		currShowIndex.element =
			if (currShowIndex.element - 1 < 0) {
				11
			} else currShowIndex.element - 1

		// Button 1 gives 3 and 7000 ms, buttons 5 and 10 give 4 and 9000 ms; any other button
		// returns without starting a rotation.
		val duration: Pair<Int, Long> = when (button) {
			1 -> {
				3 to 7000L
			}
			5 -> {
				4 to 9000L
			}
			10 -> {
				4 to 9000L
			}
			else ->{
				return
			}
		}
		// The start index is reduced modulo the board size. Null grids are dropped before the list
		// reaches the activity.
		activity.startRotateToResult(
			currShowIndex.element % activity.selectBoard.size,
			duration.first , duration.second,
			ids.filterNotNull().asArrayList()
		)
	}

	override fun onError(code: Int, t: Throwable): Boolean {
		// The base handler runs first, but its return value is ignored. This method's answer
		// depends only on the COIN_LOW check below.
		super.onError(code, t)
		activity.requestNetRotateTimer?.cancel()
		for (select in activity.selectBoard) {
			select.visibility = View.INVISIBLE
		}
		activity.rotateing = false
		// For example, code 400 with COIN_LOW returns true, while code 400 with any other message
		// returns false.
		if (code == 400 && "COIN_LOW" == t.message) {
			// 余额不足
			activity.showCustomToast(activity.getString(R.string.Error_CoinLow))
			activity.findViewById<ImageView>(R.id.coin_add).performClick()
			return true
		}
		return false
	}

	override fun onComplete() {
		super.onComplete()
	}

}
