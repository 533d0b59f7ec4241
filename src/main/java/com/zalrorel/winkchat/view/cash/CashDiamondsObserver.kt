/*
 * Takes the diamonds balance from a network stream and pushes it into CashActivity. The
 * subscription goes to the INetObserver, the bean's diamonds go into the activity field and the
 * tvDiamonds text, and then setMoneyClass runs again with the current money class. Errors are only
 * reported to Bugly.
 */
package com.zalrorel.winkchat.view.cash

import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.DiamondsBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CashDiamondsObserver(val observer: INetObserver, val activity: CashActivity) : Observer<Any>{
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try{
            val bean = t as DiamondsBean
            activity.diamonds = bean.diamonds
            with(activity.findViewById<TextView>(R.id.tvDiamonds)){
                text = activity.diamonds.toString()
            }
            activity.setMoneyClass(activity.moneyClass)
        }catch (e: Throwable){
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {

    }
}
