package com.zalrorel.winkchat.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper

/**
 * @fun //android.os.Handler
 */
object HandlerPool {
    const val DEFAULT_TAG = "default"
    /**
     * Tag-to-Handler pool. A Handler's Looper is fixed when it is first created for a tag, and
     * later calls reuse it whatever isMain they pass.
     */
    private val handlerMap by lazy {
        hashMapOf<String, Handler>()
    }

    /**
     * @param tag String
     * @return Handler
     * @fun //获取或创建一个Handler
     */
    @SuppressLint("HandlerLeak")
    fun getHandler(
        tag: String = DEFAULT_TAG,
        isMain: Boolean = true
    ): Handler {
        // The first lookup holds the lock only for the read. The second lookup, inside the lock, keeps two racing
        // callers from each creating and storing a Handler for the same tag.
        return synchronized(HandlerPool) { handlerMap[tag] } ?: synchronized(HandlerPool) {
            // isMain only counts on first creation. Handler() binds to the calling thread's
            // Looper, so that thread must have one.
            return handlerMap[tag] ?: (if (isMain) Handler(Looper.getMainLooper())
            else Handler())
                .apply {
                    handlerMap[tag] = this
                }
        }
    }

    /**
     * @param listener Function0<Unit>
     * @fun //通过tag对应的Handler执行任务
     */
    fun post(tag: String = DEFAULT_TAG, listener: () -> Unit) {
        // isMain is false here, so if this tag has no Handler yet, it binds to the Looper of
        // whichever thread posts first.
        getHandler(tag, false)
            .post(listener)
    }

    /**
     * @param runnable Runnable
     * @return Runnable
     * @fun //通过tag对应的Handler执行任务
     */
    fun post(tag: String = DEFAULT_TAG, runnable: Runnable): Runnable {
        getHandler(tag, false)
            .post(runnable)
        // The Runnable is returned so the caller can cancel it later with removeAt(runnable, tag).
        return runnable
    }

    /**
     * @param listener Function0<Unit>
     * @fun //通过默认的Handler执行任务
     */
    fun postEmptyListener(listener: () -> Unit) {
        post(listener = listener)
    }

    /**
     * @param time Long
     * @param listener Function0<Unit>
     * @fun //通过tag对应的Handler延时执行任务
     */
    fun postDelayed(time: Long, tag: String = DEFAULT_TAG, listener: () -> Unit) {
        getHandler(tag, false)
            .postDelayed(listener, time)
    }

    /**
     * @param time Long
     * @param runnable Runnable
     * @fun //通过tag对应的Handler延时执行任务
     */
    fun postDelayed(time: Long, runnable: Runnable, tag: String = DEFAULT_TAG): Runnable {
        getHandler(tag, false)
            .postDelayed(runnable, time)
        return runnable
    }

    /**
     * @param tag String
     * @return Handler?
     * @fun //移除Handler并清空所有的消息
     */
    fun remove(tag: String = DEFAULT_TAG): Handler? {
        // Only the map change holds the lock. Pending callbacks are cleared afterwards, and a null
        // result means the tag had no Handler.
        return synchronized(HandlerPool) {
            handlerMap.remove(tag)
        }?.apply {
            removeCallbacksAndMessages(null)
        }
    }

    /**
     * @param runnable Runnable?
     * @param tag String
     * @return Handler?
     * @fun //移除并返回某个Handler
     */
    fun removeAt(runnable: Runnable?, tag: String = DEFAULT_TAG): Handler? {
        // This only cancels one Runnable and leaves the Handler in the pool. A null runnable or an
        // unknown tag returns null.
        return runnable?.let {
            synchronized(HandlerPool) { handlerMap[tag] }?.apply {
                removeCallbacks(runnable)
            }
        }
    }

    /**
     * @param listener Function1<Handler, Unit>?
     * @fun //移除并清空HandlerMap
     */
    @Synchronized
    fun removeAll(listener: ((Handler) -> Unit)? = null) {
        // Each Handler is cleared and then passed to the listener before the map is emptied.
        handlerMap.forEach {
            it.value.removeCallbacksAndMessages(null)
            listener?.invoke(it.value)
        }
        handlerMap.clear()
    }

    /**
     * @param time Long
     * @param listener Function0<Boolean>
     * @return Runnable
     * @fun //循环执行函数
     */
    fun loop(time: Long, tag: String = DEFAULT_TAG, listener: () -> Boolean): Runnable {
        // The first run happens after `time`, not at once. The loop keeps going while listener
        // returns true.
        val runnable = object : Runnable {
            override fun run() {
                if (listener()) {
                    // The same Runnable object is reposted, so removeAt with the returned Runnable
                    // stops the chain.
                    postDelayed(time, this, tag)
                }
            }
        }
        postDelayed(time, runnable, tag)
        return runnable
    }
}
