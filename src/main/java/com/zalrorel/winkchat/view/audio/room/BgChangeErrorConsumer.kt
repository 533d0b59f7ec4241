/*
 * Passes each Throwable it receives to Bugly as a caught exception, without rethrowing.
 */
package com.zalrorel.winkchat.view.audio.room

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.functions.Consumer

object BgChangeErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

}
