/*
 * Stands in for the Retrofit fork's Kotlin extension awaitResponse (not served), as ConfigUtil.kt,
 * SelectTagActivity.kt and the others call it: suspends until the call answers, returns the
 * Response (also for non-2xx), throws the failure, and cancels the call with the coroutine.
 */
@file:JvmName("KotlinExtensions")

package retrofit2

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Call<T>.awaitResponse(): Response<T> = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation {
        cancel()
    }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            continuation.resume(response)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resumeWithException(t)
        }
    })
}
