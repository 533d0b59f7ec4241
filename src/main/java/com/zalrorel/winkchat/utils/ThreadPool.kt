package com.zalrorel.winkchat.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The app's shared thread pools: a cached pool for short background work, one single thread for
 * work that must run in order, and a scheduled pool.
 */
object ThreadPool {

    /**
     * Where a queued function runs (see FunctionStarts).
     */
    enum class ThreadType {
        MAIN, CACHE, SINGLE, FIXED
    }

    val cacheThreadExecutor: ThreadPoolExecutor =
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue())

    /**
     * Created by checkSingleThreadPool, so it is null until that has run once.
     */
    var singleThreadExecutor: ExecutorService? = null
        private set

    private val timeThreadExecutor: ScheduledExecutorService by lazy {
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors())
    }

    /**
     * Creates the single thread pool if it does not exist yet.
     */
    @Synchronized
    fun checkSingleThreadPool() {
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor()
        }
    }

    fun submitToCacheThreadPool(function: () -> Unit) {
        cacheThreadExecutor.execute { function() }
    }

    fun submitToCacheThreadPool(runnable: Runnable) {
        cacheThreadExecutor.execute(runnable)
    }

    fun submitToSingleThreadPool(function: () -> Unit) {
        checkSingleThreadPool()
        singleThreadExecutor!!.execute { function() }
    }

    /**
     * Runs the function on the scheduled pool right away, with no delay.
     */
    fun submitToTimeThreadPoolNoTime(function: () -> Unit) {
        timeThreadExecutor.execute { function() }
    }
}
