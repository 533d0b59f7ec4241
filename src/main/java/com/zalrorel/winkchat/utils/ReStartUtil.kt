/*
 * Factories for NumberReStart that differ only in the default time, 0 versus 500; both default
 * maxReStartNumber to 3.
 */
package com.zalrorel.winkchat.utils

object ReStartUtil {

    fun numberReStart(maxReStartNumber: Int = 3, time: Long = 0L, runnable: ((ReStart) -> Unit)): NumberReStart {
        return NumberReStart(maxReStartNumber, time, runnable)
    }

    fun httpReStart(maxReStartNumber: Int = 3, time: Long = 500L, runnable: ((ReStart) -> Unit)): NumberReStart {
        return NumberReStart(maxReStartNumber, time, runnable)
    }
}
