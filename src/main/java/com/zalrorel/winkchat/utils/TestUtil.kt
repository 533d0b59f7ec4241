/*
 * Debug helpers that write to the log through the e extension: they print the current thread's
 * stack, time a block of code, and give an identity-style string for any object.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.utils.extend.e
import java.lang.reflect.InvocationTargetException

object TestUtil {
    fun printAllStackInfo(tag: String = "printAllStackInfo") {
        "**********************************start".e(tag)
        // Each stack frame of the calling thread is logged on its own line, between start and end
        // marker lines.
        Thread.getAllStackTraces()[Thread.currentThread()]?.forEach {
            it.toString().e(tag)
        }
        "**********************************end".e(tag)
    }

    /**
     * Runs listener, logs the milliseconds it took and returns its value. If listener throws,
     * nothing is logged and the exception propagates.
     */
    fun <T> printTime(tag: String = "printTime", listener: () -> T): T {
        return System.currentTimeMillis().run {
            listener().also {
                "**********************************${System.currentTimeMillis() - this}".e(tag)
            }
        }
    }

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun toString(any: Any?): String {
        if (any != null) {
            // identityHashCode is called through reflection, so the result has the form
            // SimpleName@number, for example String@12345. A null argument returns "null".
            val getHC = System::class.java.getDeclaredMethod("identityHashCode", Any::class.java)
            getHC.isAccessible = true
            val hashCode = getHC(null, any)
            return any::class.simpleName + "@" + hashCode
        }
        return "null"
    }
}
