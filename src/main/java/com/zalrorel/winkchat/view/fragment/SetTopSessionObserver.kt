/*
 * Rx Observer that, for each SetTopSessionEvent it receives, asks MessageFragment2 to refresh its
 * list through delayUpdateList. Its Disposable goes to the INetObserver and its failures to
 * CrashReport.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.bus.busBeans.SetTopSessionEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class SetTopSessionObserver(private val observer: INetObserver, private val fragment: MessageFragment2) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // The cast only checks the type; any other item throws and is reported through onError
            // without calling delayUpdateList.
            t as SetTopSessionEvent
            fragment.delayUpdateList()
        } catch (t: Throwable) {
            onError(t)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }

}
