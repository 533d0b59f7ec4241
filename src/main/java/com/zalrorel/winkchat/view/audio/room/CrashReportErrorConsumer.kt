/*
 * Forwards each RxJava error it receives to Bugly as a caught exception.
 */
package com.zalrorel.winkchat.view.audio.room

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.functions.Consumer

object CrashReportErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        CrashReport.postCatchedException(t)
    }
}
