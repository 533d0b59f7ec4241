/*
 * Watches an RxJava stream for SocketEvent items and shows or hides the tvApprovalNumber badge in
 * FamilyActivity from the unread_apply flag of matching events. The subscription's Disposable is
 * handed to rxBus on subscribe, and any failure while handling an item goes to onError, which
 * reports it to Bugly instead of rethrowing.
 */
package com.zalrorel.winkchat.view.family

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ApprovalUnreadObserver(
private val rxBus: INetObserver,
private val activity: FamilyActivity
) : Observer<Any> {

			override fun onSubscribe(d: Disposable) {
		rxBus.add(d)
	}

			override fun onNext(t: Any) {
		try {
			// An item that is not a SocketEvent makes this cast throw, and the catch sends it to
			// onError.
			val event = t as SocketEvent
			if (event.code == 0xfffffeb8.toInt()) {//未读审核记录数
			// The safe call plus == true gives false when json is null, so the badge is hidden in
			// that case.
			activity.findViewById<PreviewTextView>(R.id.tvApprovalNumber).setShow(event.json?.getBoolean("unread_apply") == true)
			}
		} catch (e: Throwable) {
		onError(e)
		}
	}

			override fun onError(e: Throwable) {
		CrashReport.postCatchedException(e)
	}

			override fun onComplete() {
	}
}
