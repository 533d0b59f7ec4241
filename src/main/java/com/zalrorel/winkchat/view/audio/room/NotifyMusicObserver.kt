/*
 * Refreshes the activity's music adapter whenever an EditMusicActivity.NotifyMusicList value
 * arrives on an RxJava stream, and reports errors to Bugly.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class NotifyMusicObserver(
   val observer: INetObserver,
   val activity: AudioRoomActivity
) : Observer<Any> {
   override fun onSubscribe(d: Disposable) {
      observer.add(d)
   }

   override fun onNext(t: Any) {
      try {
         // The cast only checks the type, and nothing is read from the event.
         t as EditMusicActivity.NotifyMusicList
         activity.musicAdapter.notifyDataSetChanged()
      } catch (e: Throwable) {
         onError(e)
      }
   }

   override fun onError(e: Throwable) {
      CrashReport.postCatchedException(e)
   }

   override fun onComplete() {}
}
