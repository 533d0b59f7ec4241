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

}
