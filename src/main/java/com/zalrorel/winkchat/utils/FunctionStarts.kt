/*
 * Starts every added callback at once, each on the thread type given to add. The finish listener
 * is called once each callback has reported done through ok() on its EndBean. The map holds the
 * beans still pending. start dispatches a snapshot of it, and each ok() removes its bean under the
 * same lock.
 */
package com.zalrorel.winkchat.utils

//把函数收集，然后按顺序执行，在处理多个异步函数回调时需要等待其他异步函数结束才回调【并列顺序】
class FunctionStarts {

    /**
     * Keyed by EndBean instances, which use identity equality, so adding the same function twice
     * makes two entries that each need ok().
     */
    private val map = LinkedHashMap<EndBean, ThreadPool.ThreadType>()

    //添加函数
    fun add(type: ThreadPool.ThreadType = ThreadPool.ThreadType.MAIN, function: (EndBean) -> Unit): FunctionStarts {
        map[EndBean(function)] = type
        return this@FunctionStarts
    }

    //开始执行
    fun start(finishListener: () -> Unit) {
        // The snapshot is taken under the lock so the dispatch loop does not iterate the map while
        // end listeners remove from it.
        synchronized(this@FunctionStarts) { map.entries.toList() }.forEach {
            val key = it.key
            val value = it.value
            when (value) {
                ThreadPool.ThreadType.MAIN -> HandlerPool.postEmptyListener {
                    // Set inside the task just before run, so ok() always finds it. The last ok()
                    // calls finishListener on its own thread while holding the lock. A callback
                    // that never calls ok() keeps the finish from firing. The CACHE, SINGLE and
                    // FIXED branches below do the same.
                    key.endListener = {
                        synchronized(this@FunctionStarts) {
                            map.remove(key)
                            if (map.size == 0) {
                                finishListener()
                            }
                        }
                    }
                    key.run(key)
                }
                ThreadPool.ThreadType.CACHE -> ThreadPool.submitToCacheThreadPool {
                    key.endListener = {
                        synchronized(this@FunctionStarts) {
                            map.remove(key)
                            if (map.size == 0) {
                                finishListener()
                            }
                        }
                    }
                    key.run(key)
                }
                ThreadPool.ThreadType.SINGLE -> ThreadPool.submitToSingleThreadPool {
                    key.endListener = {
                        synchronized(this@FunctionStarts) {
                            map.remove(key)
                            if (map.size == 0) {
                                finishListener()
                            }
                        }
                    }
                    key.run(key)
                }
                ThreadPool.ThreadType.FIXED -> ThreadPool.submitToTimeThreadPoolNoTime {
                    key.endListener = {
                        synchronized(this@FunctionStarts) {
                            map.remove(key)
                            if (map.size == 0) {
                                finishListener()
                            }
                        }
                    }
                    key.run(key)
                }
            }
        }

    }

    class EndBean(val run: (EndBean) -> Unit) {
        var endListener: (() -> Unit)? = null

        fun ok() {
            endListener?.invoke()
        }
    }


}
