/*
 * Writes the name and level fields of each UserInfo event into the fragment's nick_name
 * UserInfoView, but only while the fragment is alive.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MeUserInfoObserver(
        private val rxBus: INetObserver,
        private val fragment: MeFragment
) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        rxBus.add(d)
    }

    override fun onNext(t: Any) {
        try {
            val bean = t as UserInfo
            if (fragment.isAlive()) {
                // requireView throws when the fragment has no view. Like a failed cast, that
                // exception is caught and reported.
                fragment.requireView().findViewById<UserInfoView>(R.id.nick_name).let {
                    // Passes name, coinlv, charmlv, viplvl and vip in that order, with false as
                    // the last argument.
                    it.setUserNameAndLevel(bean.name, bean.coinlv, bean.charmlv, bean.viplvl, bean.vip, false)
                }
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
