/*
 * Turns each PlateCloseCoinAlertEvent from an RxJava stream into a confirm dialog in the audio
 * room. Confirming runs CancelGameCallback on that dialog. Any failure, including a value of the
 * wrong type, is reported to Bugly through onError and is not rethrown to the stream.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.PlateCloseCoinAlertEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

//同意关闭转盘
private val CancelGameCallback: (d: ConfirmDialog) -> Unit = {
   it.closeAlternCoin()
}

class CloseCoinAlertObserver(
   val observer: INetObserver,
   val activity: AudioRoomActivity
) : Observer<Any> {
   override fun onSubscribe(d: Disposable) {
      observer.add(d)
   }

   override fun onNext(t: Any) {
      try {
         // A value of any other type throws ClassCastException here, and the catch sends it to
         // onError, so no dialog is shown.
         t as PlateCloseCoinAlertEvent
         // The tip text is formatted with the event's ant value, and setCancelable(false) is
         // called on the result of show.
         ConfirmDialog.createInstance(
            R.string.Common_Tip.toText(),
            activity.getString(R.string.WheelFortune_CancelGameTip, t.ant.toString()),
            hideLeft = false
         ) { CancelGameCallback(it as ConfirmDialog) }.show(activity.supportFragmentManager).setCancelable(false)
      } catch (e: Throwable) {
         onError(e)
      }
   }

   override fun onError(e: Throwable) {
      CrashReport.postCatchedException(e)
   }

   override fun onComplete() {}
}
