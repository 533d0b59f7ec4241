/*
 * Copies total_fans_cnt from a FansAndFollowNumBean on an RxJava stream into the room user's
 * fans_num on AudioRoomActivity, and reports any failure to Bugly.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.beans.FansAndFollowNumBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FansNumObserver(
   val observer: INetObserver,
   val activity: AudioRoomActivity
) : Observer<Any> {
   override fun onSubscribe(d: Disposable) {
      observer.add(d)
   }

   override fun onNext(t: Any) {
      try {
         t as FansAndFollowNumBean
         // Nothing is written once the activity is finishing, and the safe call below writes
         // nothing when the room has no user.
         if (activity.isFinishing) {
            return
         }
         activity.chatRoomInfo.user?.fans_num = t.total_fans_cnt
      } catch (e: Throwable) {
         onError(e)
      }
   }

   override fun onError(e: Throwable) {
      CrashReport.postCatchedException(e)
   }

   override fun onComplete() {}
}
