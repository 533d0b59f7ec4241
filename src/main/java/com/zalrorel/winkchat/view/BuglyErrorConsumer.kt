/*
 * Sends each throwable an RxJava stream reports to Bugly as a caught exception.
 */
package com.zalrorel.winkchat.view

import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.functions.Consumer

internal object BuglyErrorConsumer : Consumer<Throwable> {
	override fun accept(t: Throwable) {
		CrashReport.postCatchedException(t)
	}

}
