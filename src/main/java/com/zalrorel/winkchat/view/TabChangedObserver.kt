/*
 * Maps tab-change bus events to fragment indices on MainHomeActivity: near goes to 0, moment to 1,
 * match to 2 and mine to 3. Each subscription is handed to the INetObserver through add.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.bus.busBeans.MainHomeTabChangedEvent
import com.zalrorel.winkchat.bus.busBeans.MatchEvent
import com.zalrorel.winkchat.bus.busBeans.MineEvent
import com.zalrorel.winkchat.bus.busBeans.MomentEvent
import com.zalrorel.winkchat.bus.busBeans.NearEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TabChangedObserver(val observer: INetObserver, val activity: MainHomeActivity) :
  Observer<Any> {
  override fun onSubscribe(d: Disposable) {
    observer.add(d)
  }

  override fun onNext(it: Any) {
    try {
      // A non-tab event fails this cast, and the exception is reported rather than rethrown. A tab
      // event of any other subtype matches no branch and does nothing.
      it as MainHomeTabChangedEvent
      when (it) {
        is NearEvent -> {
          activity.switchFragmentForIndex(0)
        }
        is MomentEvent -> {
          activity.switchFragmentForIndex(1)
        }
        is MatchEvent -> activity.switchFragmentForIndex(2)
        is MineEvent -> activity.switchFragmentForIndex(3)
      }
    } catch (e: Throwable) {
      onError(e)
    }
  }

  /**
   * Errors are only sent to Bugly, and the activity is left unchanged.
   */
  override fun onError(e: Throwable) {
    CrashReport.postCatchedException(e)
  }

  override fun onComplete() {

  }
}
