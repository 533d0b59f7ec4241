/*
 * Retry hook: invoke stores the block and runs it once, and each reStart runs it again, or calls
 * end instead once isEnd is true.
 */
package com.zalrorel.winkchat.utils

interface ReStart {

    var runnable: ((ReStart) -> Unit)?
    var end: (() -> Unit)?
    var isEnd: Boolean

    operator fun invoke(runnable: ((ReStart) -> Unit)): ReStart {
        this.runnable = runnable
        runnable.invoke(this)
        return this
    }

    fun reStart() {
        if (isEnd) {
            end?.invoke()
        } else {
            runnable?.invoke(this)
        }

    }
}
