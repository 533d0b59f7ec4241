/*
 * Loads prize winners into the activity. Each winner's avatar and text are built on an IO thread
 * by WinnerAvatarMapper, and the results are gathered into one list. On the main thread that list
 * fills avatarBitmapPool and winnerPool before startShowWinnerPool runs. Stream errors go to
 * Bugly.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.WheelWinners
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.nullSize
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WheelWinnersResult(
	private val observable: INetObserver,
	observer: INetObserver, val activity: RoomPrizeDrawActivity
) : NetResult<WheelWinners>(observer) {

	override fun onSuccess(result: WheelWinners) {
		// Returns early when nullSize reports zero winners, so display never starts for an empty
		// result.
		if (nullSize(result.winners) == 0) {
			return
		}
		// Avatars are requested as 22 dp squares converted to pixels.
		val size = ScreenUtil.dip2px(activity, 22f)
		activity.add(
			Observable.fromIterable(result.winners)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.flatMap(WinnerAvatarMapper(size, this))
				.toList()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{
						for (i in it) {
							// An avatar that failed to load adds no cache entry, but its winner
							// still joins the pool, with empty text.
							if (i.first.second != null) {
								activity.avatarBitmapPool[i.first.first] = i.first.second!!
							}
							activity.winnerPool.add(i.first.first to i.second)
						}
						// Display starts only after the whole list has been added to the pool.
						activity.startShowWinnerPool()
					},
					BuglyErrorConsumer
				)
		)
	}

}
