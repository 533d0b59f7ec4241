/*
 * Receives events from an RxJava stream and, when an event is a CoinBean and the fragment is
 * alive, writes the coin count into the wallet item's right text.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.iwidget.ItemView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MeCoinObserver(
        private val rxBus: INetObserver,
        private val fragment: MeFragment
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        // The Disposable is handed to rxBus and kept there, not in this observer.
        rxBus.add(d)
    }

    override fun onNext(t: Any) {
        try {
            val bean = t as CoinBean
            if (fragment.isAlive()) {
                fragment.view?.findViewById<ItemView>(R.id.wallet_item)?.let {
                    // Count and unit are joined with no space: a coin of 120 gives "120" followed
                    // at once by the resolved Common_Coin text.
                    it.setRightText("${bean.coin}${R.string.Common_Coin.toText()}")
                }
            }
        } catch (throwable: Throwable) {
            // Any failure, such as a failed cast or a view lookup error, is sent to onError, which
            // only reports it.
            onError(throwable)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {}
}
