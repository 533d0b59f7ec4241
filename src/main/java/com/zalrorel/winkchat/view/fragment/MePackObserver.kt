/*
 * Reacts to each PPackDialogUtil event from an RxJava stream by asking the fragment to run
 * getMyPackage. Subscriptions are registered with rxBus.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.view.audio.room.PPackDialogUtil
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MePackObserver(
        private val rxBus: INetObserver,
        private val fragment: MeFragment
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        rxBus.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // The cast acts only as a filter. Any other event type throws here, is reported
            // through onError, and getMyPackage is not called.
            val bean = t as PPackDialogUtil
            fragment.getMyPackage()
        } catch (throwable: Throwable) {
            onError(throwable)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {}
}
