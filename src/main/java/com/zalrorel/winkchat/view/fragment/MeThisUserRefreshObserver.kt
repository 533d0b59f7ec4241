/*
 * On each ThisUserRefreshBean event, reloads the fragment's data through getData while the
 * fragment is alive.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MeThisUserRefreshObserver(
        private val rxBus: INetObserver,
        private val fragment: MeFragment
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        rxBus.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // The cast filters events: other types throw, are reported, and cause no reload.
            val bean = t as ThisUserRefreshBean
            // Events that arrive after the fragment is no longer alive are dropped.
            if (fragment.isAlive()) {
                fragment.getData()
            }
        } catch (throwable: Throwable) {
            onError(throwable)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {}
}
