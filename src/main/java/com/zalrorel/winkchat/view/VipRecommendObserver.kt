/*
 * An Rx observer that calls the activity's addfriend for each VipRecommendEvent, with each
 * subscription passed to the INetObserver.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.bus.busBeans.VipRecommendEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VipRecommendObserver(val observer: INetObserver, val activity: MainHomeActivity) :
  Observer<Any> {
  override fun onSubscribe(d: Disposable) {
    observer.add(d)
  }

  override fun onNext(it: Any) {
    try {
      // Any other event type fails the cast. That exception, like one thrown from addfriend, is
      // reported to Bugly and not rethrown.
      it as VipRecommendEvent
      activity.addfriend()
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
