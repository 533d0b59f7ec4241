/*
 * Extension helpers for the app: a deep copy through a fastjson round trip, an unsynchronized
 * lazy, RxBus2 event subscriptions delivered on the main thread, and crash reporting of throwables
 * to Bugly and the log file. rxBus hands each subscription's Disposable to the INetObserver
 * through add. assertNotNull and uploadNullPointerException both report through Throwable.upload.
 */
package com.zalrorel.winkchat.utils.extend

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.LogFileUtil
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Serializes the receiver to a JSON string and parses it back as T, so the copy holds only what
 * that round trip carries.
 */
inline fun <reified T> T.trueCopy() = JSONObject.parseObject(JSONObject.toJSONString(this), T::class.java)


fun <T> lazyNONE(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

inline fun <reified T> INetObserver.rxBus(noinline bus: (bus: T) -> Unit) {
    RxBus2.getInstance().toObservable(T::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(t: T) {
                    try {
                        bus(t)
                    } catch (term: Throwable) {
                        // A failure in the handler only reaches this observer's own onError, which
                        // reports it, so the subscription keeps receiving events.
                        onError(term)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
}


fun Throwable.upload() {
    // The class match is exact, so subclasses of the class held in C.jobCancelExceptionClass are
    // still reported.
    if (javaClass != C.jobCancelExceptionClass) {
        CrashReport.postCatchedException(this)
        LogFileUtil.e("upload_throwable", Log.getStackTraceString(this))
    }
}

fun <T> T?.assertNotNull(returnLambda: () -> T): T {
    if (this == null) {
        uploadNullPointerException()
        return returnLambda()
    }
    return this
}

fun uploadNullPointerException() {
    // The message is the fifth frame of the current thread's stack, or null when the stack has
    // fewer frames.
    NullPointerException(Thread.getAllStackTraces()[Thread.currentThread()]?.getOrNull(4)?.toString()).upload()
}
