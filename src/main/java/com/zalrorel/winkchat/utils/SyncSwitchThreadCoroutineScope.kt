/*
 * Wraps a CoroutineScope and adds suspend functions that move a coroutine's next steps to the main
 * thread, a single-thread pool or a cached pool. Each one suspends and hands a resume callback to
 * a HandlerPool or ThreadPool submit function. When that task runs, it resumes the coroutine from
 * that thread.
 */
package com.zalrorel.winkchat.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

// 协程同步在线程池切换类
class SyncSwitchThreadCoroutineScope(coroutineScope: CoroutineScope) : CoroutineScope by coroutineScope {

    /*******************     协程同步在线程中切换代码块     **********************/
    private suspend fun suspendToThread(threadFunction: (() -> Unit) -> Unit) {
        // The resume callback is dropped if the coroutine was cancelled before the posted task
        // ran, because the cancellation has already ended the suspension.
        suspendCancellableCoroutine { continuation: CancellableContinuation<Unit> ->
            threadFunction {
                // Resumes only while the continuation is still active.
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
    }
    suspend fun toMain(force: Boolean = false) {
        if(force) {
            suspendToThread(HandlerPool::postEmptyListener)
        }else{
            // Without force, the switch is skipped when the current thread is named "main", so a
            // call made on the main thread returns without suspending.
            if(Thread.currentThread().name != "main") {
                suspendToThread(HandlerPool::postEmptyListener)
            }
        }
    }
    suspend fun toSingle() = suspendToThread(ThreadPool::submitToSingleThreadPool)
    suspend fun toIO() = suspendToThread(ThreadPool::submitToCacheThreadPool)
}
