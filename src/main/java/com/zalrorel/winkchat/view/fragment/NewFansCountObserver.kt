/*
 * Rx Observer that keeps the new-fans badge in MessageFragment2's header in step with AttentBean
 * items: a positive count shows the badge with the number and stores it in fragment.gzRed,
 * anything else hides it and stores 0. Each accepted update then calls YxUtil.refreshMsgNum. The
 * subscription is handed to the INetObserver, and every failure, including a wrong item type, goes
 * to CrashReport.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.AttentBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.setShow
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class NewFansCountObserver(private val observer: INetObserver, private val fragment: MessageFragment2, private val headView:View) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        // The Disposable is registered with the INetObserver rather than kept in this class.
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try {
            // An item that is not an AttentBean throws ClassCastException here and is reported
            // through onError.
            val bean = t as AttentBean
            // Items are ignored while fragment.isAlive() is false, so headView is not touched.
            if (fragment.isAlive()) {
                // For example, new_fans_cnt = 5 shows "5" and sets gzRed to 5; 0 or a negative
                // count hides the badge.
                if (bean.new_fans_cnt > 0) {
                    headView.findViewById<TextView>(R.id.message_apply_num).setShow(true)
                    headView.findViewById<TextView>(R.id.message_apply_num).text = bean.new_fans_cnt.toString()+""
                    fragment.gzRed = bean.new_fans_cnt
                } else {
                    headView.findViewById<TextView>(R.id.message_apply_num).setShow(false)

                    headView.findViewById<TextView>(R.id.message_apply_num).text = "0"
                    fragment.gzRed = 0
                }
                YxUtil.getInstance().refreshMsgNum()
            }
        }catch (t:Throwable){
            // Catching here keeps exceptions from propagating upstream out of onNext.
            onError(t)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    /**
     * Completion needs no handling.
     */
    override fun onComplete() {
    }


}
