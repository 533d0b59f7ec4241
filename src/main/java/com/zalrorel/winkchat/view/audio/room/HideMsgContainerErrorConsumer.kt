/*
 * Passes each Throwable this RxJava error consumer receives to Bugly as a caught exception.
 */
package com.zalrorel.winkchat.view.audio.room

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.functions.Consumer

object HideMsgContainerErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        CrashReport.postCatchedException(t)
    }
}
