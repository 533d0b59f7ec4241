/*
 * Hands a value to one suspended waiter. suspendGetValue returns at once if value is already set;
 * otherwise it stores its continuation, which the value setter resumes and then clears. A newer
 * waiter cancels the one stored before it.
 */
package com.zalrorel.winkchat.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class AwaitValueNotify<T : Any> {
    private var listener: Continuation<T>? = null

    var value: T? = null
        set(value) {
            requireNotNull(value)
            field = value
            listener?.resume(value)
            listener = null
        }

    suspend fun suspendGetValue(): T = suspendCancellableCoroutine {
        val temp = value
        if (temp != null) {
            it.resume(temp)
        } else {
            listener?.context?.cancel()
            listener = it
        }
    }

    fun clearListener() {
        listener?.context?.get(Job)?.cancel()
        listener = null
    }
}
