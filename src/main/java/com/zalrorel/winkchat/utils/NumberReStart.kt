package com.zalrorel.winkchat.utils

class NumberReStart(private val maxNumber: Int, private val time: Long, runnable: (ReStart) -> Unit) :
    ReStart {
    override var isEnd = false
    override var runnable: ((ReStart) -> Unit)? = null
    override var end: (() -> Unit)? = null
    var num = 0

    init {
        invoke(runnable)
    }

    override fun setEnd(isEnd: Boolean) {
        this.isEnd = isEnd
    }

    override fun isEnd(): Boolean {
        // Each call counts one attempt. With maxNumber 3, the third call returns true.
        return (++num) >= maxNumber
    }

    override fun reStart() {
        if (this.time == 0L) {
            super.reStart()
        } else {
            // On the main thread the delay is posted so the UI is not blocked. Any other thread
            // sleeps.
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
