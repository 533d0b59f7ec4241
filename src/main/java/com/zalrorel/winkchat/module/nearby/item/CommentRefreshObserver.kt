/*
 * Keeps a nearby feed row's comment count in step with CommentRefresh events from an RxJava
 * stream. The subscription goes to the INetObserver; onNext matches each event to the holder's
 * current feed and updates both the feed model and the count text. Failures are reported to Bugly
 * through onError rather than rethrown.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.CommentRefresh
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CommentRefreshObserver(private val observer: INetObserver, private val holder: NearbyListViewHolder) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // A value that is not a CommentRefresh throws here, is caught below and ends up in
            // onError.
            val commentRefresh = t as CommentRefresh
            // A holder with no feed or no feed id is compared as 0L.
            val id = if (holder.feed != null && holder.feed!!.id != null) holder.feed!!.id!! else 0L
            val feedId = commentRefresh.feedId
            // An event for this feed without a positive count blanks the number;
            // events for other feeds are ignored.
            if (feedId != null && feedId == id && commentRefresh.count > 0) {
                holder.feed?.comments = commentRefresh.count
                holder.itemView.findViewById<TextView>(R.id.nearby_talk_tv_num).text = holder.feed?.comments.toString()
            } else if (feedId != null && feedId == id) holder.itemView.findViewById<TextView>(R.id.nearby_talk_tv_num).text = ""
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
