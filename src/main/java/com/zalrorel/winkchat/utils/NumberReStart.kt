/*
 * Retry helper: each read of isEnd counts one attempt, and reStart waits time milliseconds before
 * the retry.
 */
package com.zalrorel.winkchat.utils

class NumberReStart(private val maxNumber: Int, private val time: Long, runnable: (ReStart) -> Unit) :
    ReStart {
    override var isEnd: Boolean = false
        // Each read counts one attempt. With maxNumber 3, the third read returns true.
        get() = (++num) >= maxNumber
    override var runnable: ((ReStart) -> Unit)? = null
    override var end: (() -> Unit)? = null
    var num = 0

    init {
        invoke(runnable)
    }


    override fun reStart() {
        if (this.time == 0L) {
            super.reStart()
        } else {
            // The main thread is never put to sleep. It posts the retry through HandlerPool with
            // the delay, while other threads block in Thread.sleep.
            if (Thread.currentThread().name == "main") {
                HandlerPool.postDelayed(time) {
                    super.reStart()
                }
            } else {
                Thread.sleep(time)
                super.reStart()
            }
        }
    }
}
