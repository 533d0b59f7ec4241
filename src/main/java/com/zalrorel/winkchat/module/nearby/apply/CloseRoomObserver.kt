/*
 * Reacts to room-closed events from the event bus for the feed shown in DynamicDetailActivity.
 * When the event's room id equals the feed author's room id, it clears that room id to 0 and
 * redraws the header item. Subscriptions are handed to the INetObserver so they can be disposed
 * with it.
 */
package com.zalrorel.winkchat.module.nearby.apply

import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CloseRoomObserver(
    private val observer: INetObserver,
    private val activity: DynamicDetailActivity
) : Observer<Any> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        // A failed cast or a null mfeed is routed to onError, so it is reported to Bugly instead
        // of ending the stream.
        try {
            val roomId = (t as CloseRoomEvent).roomId
            // A missing feed or user is read as room 0.
            val roomid = activity.mfeed?.user?.roomid ?: 0
            if (roomId == roomid) {
                activity.mfeed?.user?.roomid = 0
                activity.headItem?.setData(mutableListOf(activity.mfeed!!), 0, null)
            }
        } catch (e: Throwable) {
            this.onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }
}
