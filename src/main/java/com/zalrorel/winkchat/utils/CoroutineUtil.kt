package com.zalrorel.winkchat.utils

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * 这里不需要elvis操作符
 * 需要知道出现空指针 报错报在哪里 的原因
 * 如果有空的情况，请补充单例线程池的初始化逻辑
 */
internal object CoroutineUtil {
    init {
        ThreadPool.checkSingleThreadPool()
    }

    val dispatchersSingle: ExecutorCoroutineDispatcher =
        ThreadPool.singleThreadExecutor!!.asCoroutineDispatcher()

    val dispatchersCache: ExecutorCoroutineDispatcher = ThreadPool.cacheThreadExecutor.asCoroutineDispatcher()
}
