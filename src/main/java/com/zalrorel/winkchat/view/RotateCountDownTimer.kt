/*
 * Moves a highlight one cell around the activity's selectBoard on each timer tick, then plays a
 * sound. The position lives in an IntRef shared by reference, so its holder can read where the
 * highlight stopped.
 */
package com.zalrorel.winkchat.view

import android.os.CountDownTimer
import android.view.View
import kotlin.jvm.internal.Ref

internal class RotateCountDownTimer(
	private val activity: RoomPrizeDrawActivity,
	private val currShowIndex: Ref.IntRef,
	millisInFuture: Long,
	countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

	override fun onTick(millisUntilFinished: Long) {
		// hide the previous board cell and show the current one
		currShowIndex.element %= activity.selectBoard.size
		activity.selectBoard[
				if (currShowIndex.element - 1 < 0) activity.selectBoard.size - 1
				else currShowIndex.element - 1].visibility = View.INVISIBLE
		activity.selectBoard[currShowIndex.element].visibility = View.VISIBLE
		// After this step the index points one past the shown cell, and it can equal the board
		// size until the next tick wraps it.
		currShowIndex.element++
		activity.playSound()
	}

	override fun onFinish() {
	}
}
