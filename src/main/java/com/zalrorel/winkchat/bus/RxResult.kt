/*
 * An RxJava Observer whose subclasses implement only onResult for each value; each subscription's
 * Disposable is passed to the INetObserver through add.
 */
package com.zalrorel.winkchat.bus

import com.zalrorel.winkchat.model.http.INetObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class RxResult<V> : Observer<V> {
    val observer: INetObserver

    constructor(observer: INetObserver) {
        this.observer = observer
    }

    override fun onSubscribe(d: Disposable) {
        this.observer.add(d)
    }

    override fun onNext(v: V) {
        onResult(v)
    }

    override fun onError(e: Throwable) {
        // An error goes to onComplete, which is empty here, and the Throwable is dropped.
        onComplete()
    }

    override fun onComplete() {
    }

    abstract fun onResult(v: V)
}
