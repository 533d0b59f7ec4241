/*
 * Reloads the ranking list whenever an event arrives from the bus, by calling the fragment's
 * getDataAndRefreshView with the stored view, adapter, scope and list view.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class AllRankListItemFragmentRxBusObserver(private val observer: INetObserver, private val fragment: AllRankListItemFragment, private val view: View, private val list: Ref.ObjectRef<List<AllRankItemBean>>, private val adapter: BaseLtAdapterOneType<AllRankItemBean>, private val scope: Int, private val rvAllRankList: LTRecyclerView) :
    Observer< Any > {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
        // The Disposable is passed to observer.add rather than kept in this class.
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // Any event other than AttentionChangedEvent makes the cast throw, and the catch sends
            // that error, or any failure in the reload, to onError. list.element is read at event
            // time, so the reload uses whatever list the Ref holds then.
            val bean=t as AttentionChangedEvent
            fragment.getDataAndRefreshView(view,list.element,adapter,scope,rvAllRankList)
        }catch (e:Throwable){
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        // Errors are only reported to Bugly and are not retried here.
        CrashReport.postCatchedException(e)
    }
}
