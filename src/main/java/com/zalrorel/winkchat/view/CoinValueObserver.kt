/*
 * Refreshes the coin balance text on the prize draw screen each time a CoinBean arrives. The
 * subscription is added to the network observer, and errors are sent to Bugly.
 */
package com.zalrorel.winkchat.view

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class CoinValueObserver(
	private val netObserver: INetObserver,
	private val activity: RoomPrizeDrawActivity
) : Observer<Any> {


	override fun onSubscribe(d: Disposable) {
		netObserver.add(d)
	}

	override fun onNext(t: Any) {
		try {
			// The cast only checks the item type. The shown value is read from UserManager's
			// cached userInfo, not from the CoinBean.
			t as CoinBean
			// A null coin shows "0". A wrong item type or a missing view is caught and reported
			// through onError.
			activity.findViewById<TextView>(R.id.coinValue).setText(
				UserManager.getInstance().userInfo.coin ?: "0"
			)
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
