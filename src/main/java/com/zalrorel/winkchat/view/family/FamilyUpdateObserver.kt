/*
 * Reacts to an UpdateFamilyEvent on an RxJava stream by restarting FamilyActivity for the same
 * fid: a fresh instance is started first, then the current one finishes. The Disposable is handed
 * to rxBus on subscribe, and failures are reported to Bugly through onError.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent

import com.zalrorel.winkchat.event.UpdateFamilyEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FamilyUpdateObserver(
private val rxBus: INetObserver,
private val activity: FamilyActivity,
private val fid: String
) : Observer<Any> {

			override fun onSubscribe(d: Disposable) {
		rxBus.add(d)
	}

			override fun onNext(t: Any) {
		try {
			// The cast only checks the type; an item of any other type throws here and is reported
			// instead of causing a restart.
			val event = t as UpdateFamilyEvent
			activity.startActivity(Intent(activity, FamilyActivity::class.java).putExtra("fid",fid))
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
