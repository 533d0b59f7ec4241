/*
 * Catches uncaught coroutine errors. handleException ignores cancellation; for any other throwable
 * it logs the coroutine's name with e() and passes the exception to upload(). key places this
 * object in a context as its CoroutineExceptionHandler element.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.upload

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName

object CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow : CoroutineExceptionHandler {

    override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception !is CancellationException) {
            "Coroutine throws Exception in ${context[CoroutineName]}".e()
            exception.upload()
        }
    }
}
