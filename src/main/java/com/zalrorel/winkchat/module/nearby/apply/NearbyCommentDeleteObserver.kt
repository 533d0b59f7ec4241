/*
 * Listens for comment-deleted events and reloads the comment list from the start when the event's
 * id, as a Long, equals mfeed's id. Errors are reported to Bugly and do not end the stream.
 */
package com.zalrorel.winkchat.module.nearby.apply

import com.zalrorel.winkchat.bus.busBeans.NearbyCommentDeleteEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class NearbyCommentDeleteObserver(
    private val observer: INetObserver,
    private val activity: DynamicDetailActivity
) : Observer<Any> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            val l = (t as NearbyCommentDeleteEvent).commentId
            // A null mfeed never matches, so no reload happens.
            if (l.toLong() == activity.mfeed?.id) {
                activity.mSinceId = 0
                activity.getData()
            }
        } catch (e: Throwable) {
            this.onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }
}
