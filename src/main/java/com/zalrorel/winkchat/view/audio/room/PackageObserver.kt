/*
 * Calls getMypackage on AudioRoomActivity each time a PPackDialogUtil value arrives on an RxJava
 * stream, and reports failures to Bugly rather than rethrowing them.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PackageObserver(
   val observer: INetObserver,
   val activity: AudioRoomActivity
) : Observer<Any> {
   override fun onSubscribe(d: Disposable) {
      observer.add(d)
   }

   override fun onNext(t: Any) {
      try {
         // Other types fail the cast and skip the call.
         t as PPackDialogUtil
         activity.getMypackage()
      } catch (e: Throwable) {
         onError(e)
      }
   }

   override fun onError(e: Throwable) {
      CrashReport.postCatchedException(e)
   }

   override fun onComplete() {}
}
