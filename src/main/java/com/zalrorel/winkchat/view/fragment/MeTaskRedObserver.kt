/*
 * Shows or hides the task red-dot view from TaskRedBean events delivered by an RxJava stream, with
 * errors reported.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.setShow
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MeTaskRedObserver(
        private val rxBus: INetObserver,
        private val fragment: MeFragment
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        rxBus.add(d)
    }

    override fun onNext(t: Any) {
        try {
            val bean = t as TaskRedBean
            // There is no isAlive check here. requireView throws IllegalStateException when the
            // fragment has no view, and that exception lands in onError.
            fragment.requireView().findViewById<View>(R.id.vTaskRed).let {
                // The dot receives true when any one of daily, newbie or advance is true. For
                // example, newbie alone set to true still passes true.
                it.setShow(bean.daily || bean.newbie || bean.advance)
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
