package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.utils.extend.upload

object ExceptionUtil {

    /**
     * The catch path always returns null, the same as a run that returns null. finally runs after
     * catch.
     */
    inline fun <T> releaseCatchThrowable(
        run: () -> T,
        `catch`: (Throwable) -> Unit = {},
        `finally`: () -> Unit = {}
    ): T? {
        var result: T? = null
        try {
            try {
                result = run.invoke()
                return result
            } catch (e: Throwable) {
                // The error is uploaded before the caller's catch runs.
                e.upload()
                `catch`(e)
                return result
            }
        } finally {
            `finally`()
        }
    }

    /**
     * Runs run; a Throwable it throws is uploaded instead of propagating.
     */
    inline fun uploadException(run: () -> Unit) {
        try {
            run()
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * Runs run; a Throwable it throws has its stack trace printed instead of propagating.
     */
    inline fun tryExceptionStackTrace(run: () -> Unit) {
        try {
            run()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Runs run; a Throwable it throws goes to catch instead of propagating.
     */
    inline fun run(`catch`: (Throwable) -> Unit, run: () -> Unit) {
        try {
            run()
        } catch (e: Throwable) {
            `catch`(e)
        }
    }
}
