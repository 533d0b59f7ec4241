/*
 * Shared coroutine helpers. CoroutineUtil wraps ThreadPool's single and cached executors as
 * dispatchers, exposed as Dispatchers.Single and Dispatchers.cache. The launch helpers start work
 * on Single, Main.immediate or cache, either in the application scope from SampleApplicationLike
 * or in the receiver scope; the with helpers switch context the same way. The remaining helpers
 * cancel and throw, check for cancellation, repeat a block with a delay, and start a sync-switch
 * scope.
 */
package com.zalrorel.winkchat.utils

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.view.fragment.BaseActive
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 这里不需要elvis操作符
 * 需要知道出现空指针 报错报在哪里 的原因
 * 如果有空的情况，请补充单例线程池的初始化逻辑
 */
internal object CoroutineUtil {
    /**
     * This init block is declared first, so checkSingleThreadPool runs before the property below
     * reads singleThreadExecutor with !!.
     */
    init {
        ThreadPool.checkSingleThreadPool()
    }

    val dispatchersSingle: ExecutorCoroutineDispatcher =
        ThreadPool.singleThreadExecutor!!.asCoroutineDispatcher()

    val dispatchersCache: ExecutorCoroutineDispatcher = ThreadPool.cacheThreadExecutor.asCoroutineDispatcher()
}

val Dispatchers.Single: ExecutorCoroutineDispatcher
    get() = CoroutineUtil.dispatchersSingle

val Dispatchers.cache: ExecutorCoroutineDispatcher
    get() = CoroutineUtil.dispatchersCache

//协程启动函数
fun launchSingle(run: suspend CoroutineScope.() -> Unit): Job {
    return SampleApplicationLike.get().appScope.launch(Dispatchers.Single, block = run)
}

fun launchMain(run: suspend CoroutineScope.() -> Unit): Job {
    // Main.immediate runs the block at once, without redispatching, when the caller is already on
    // the main thread.
    return SampleApplicationLike.get().appScope.launch(Dispatchers.Main.immediate, block = run)
}

fun launchIO(run: suspend CoroutineScope.() -> Unit): Job {
    return SampleApplicationLike.get().appScope.launch(Dispatchers.cache, block = run)
}

fun CoroutineScope.launchSingle(run: suspend CoroutineScope.() -> Unit): Job {
    return launch(Dispatchers.Single, block = run)
}

fun CoroutineScope.launchMain(run: suspend CoroutineScope.() -> Unit): Job {
    return launch(Dispatchers.Main.immediate, block = run)
}

fun CoroutineScope.launchIO(run: suspend CoroutineScope.() -> Unit): Job {
    return launch(Dispatchers.cache, block = run)
}

//协程转换函数
suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.Main.immediate, block)
}

suspend fun <T> withIO(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.cache, block)
}

suspend fun <T> withSingle(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.Single, block)
}

/**
 * Launches on mainScope's own dispatcher, unlike the helpers above, which name a dispatcher.
 */
fun BaseActive.main(run: suspend CoroutineScope.() -> Unit): Job {
    return mainScope.launch(block = run)
}

/**
 * main in the call form main(active) { ... }.
 */
@JvmName("mainOf")
fun main(active: BaseActive, run: suspend CoroutineScope.() -> Unit): Job = active.main(run)

//取消协程
suspend fun cancelAndThrow(): Nothing = coroutineContext.job.cancelAndThrow()

fun CoroutineScope.cancelAndThrow(): Nothing = coroutineContext.job.cancelAndThrow()

/**
 * cancel only marks the job as cancelled; the throw makes the caller stop right away.
 */
fun Job.cancelAndThrow(): Nothing {
    cancel()
    throw CancellationException()
}


//判断协程状态
suspend fun checkCoroutineState() = coroutineContext.job.checkCoroutineState()

fun CoroutineScope.checkCoroutineState() = coroutineContext.job.checkCoroutineState()

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
fun Job.checkCoroutineState(): Unit = if (!isActive) {
    throw getCancellationException()
} else {
    Unit
}

//循环执行block，按其返回值(毫秒)延迟后再次执行，返回值<=0时结束
@Suppress("unused", "DeferredResultUnused")
fun CoroutineScope.loop(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Long
): Job = launch(context) {
    // The delay comes before the check, so a return of 0 or less ends the loop without waiting.
    // For example, returning 500 waits 500 ms and then runs the block again.
    while (true) {
        val delayTime = block.invoke(this)
        delay(delayTime)
        if (delayTime <= 0) break
    }
}


fun CoroutineScope.launchSyncSwitchThread(
    block: suspend SyncSwitchThreadCoroutineScope.() -> Unit
) = launch(Dispatchers.Unconfined) {
    SyncSwitchThreadCoroutineScope(this).block()
}
