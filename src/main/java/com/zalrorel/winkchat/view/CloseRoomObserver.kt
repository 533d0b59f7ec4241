/*
 * Closes the prize draw activity when a CloseRoomPrizeEvent arrives. The subscription is
 * registered with the network observer, and any failure is reported to Bugly.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class CloseRoomObserver(
	private val netObserver: INetObserver,
	private val activity: RoomPrizeDrawActivity
) : Observer<Any> {


	override fun onSubscribe(d: Disposable) {
		netObserver.add(d)
	}

	override fun onNext(t: Any) {
		try {
			// Any other item fails this cast with a ClassCastException, which goes to onError and
			// leaves the activity open.
			t as CloseRoomPrizeEvent
			activity.finish()
		} catch (e: Throwable) {
			onError(e)
		}
	}

	override fun onError(e: Throwable) {
		CrashReport.postCatchedException(e)
	}

	override fun onComplete() {
	}
}
