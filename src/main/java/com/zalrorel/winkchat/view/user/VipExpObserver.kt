/*
 * Handles the VIP experience response. It either asks the VIP screen to reload everything or fills
 * the screen's progress bar and level texts. Subscriptions are handed to the network observer. Any
 * exception while handling a value goes to onError, which reports it to Bugly and does not
 * rethrow.
 */
package com.zalrorel.winkchat.view.user

import android.widget.ProgressBar
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPExpBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.toText
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VipExpObserver(private val observer: INetObserver, private val activity: VIPActivity) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: Any) {
        try{
            // Any other value type throws ClassCastException here, which the catch below passes to
            // onError.
            t as VIPExpBean
            // A finishing activity is left alone, so its views are not updated.
            if (activity.isFinishing) return
            // The level or VIP state changed, so reload the whole VIP info instead
            if (activity.currVipLevel != t.vip_lvl || t.is_vip != activity.isVip) {
                activity.getVipInfo()
                return
            }
            // At the top level no days are needed and no next level exists; the loaded views stay.
            if (t.lvlup_day == 0) return
            activity.findViewById<ProgressBar>(R.id.pb).max = t.lvlup_day
            activity.findViewById<ProgressBar>(R.id.pb).progress = t.curr_lvl_day
            activity.findViewById<TextView>(R.id.tvExp).text = if (t.vip_lvl==5) "MAX" else "V"+ (t.vip_lvl+1)
            // Example: vip_lvl 2, lvlup_day 30 and curr_lvl_day 12 give a bar at 12 of 30, the
            // text V3, and 18 remaining days toward level 3.
            activity.findViewById<TextView>(R.id.tvLevelUpDays).text =  String.format(R.string.Vip_remain_days.toText(), t.lvlup_day- t.curr_lvl_day, t.vip_lvl+1)

        }catch (e:Throwable){
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }
}
