package com.zalrorel.winkchat.model.http

import com.zalrorel.winkchat.model.beans.NetBean
import io.reactivex.Observable

/**
 * Describes one request of the wrapped Retrofit: the observable to run and what to do with its
 * result. private_start runs it.
 */
class INetDSL<T> {
    lateinit var function: Observable<NetBean<T>>

    var success: ((T) -> Unit)? = null

    /**
     * Gets the error code and throwable; returning true means the caller handled the error and
     * the global error handling is skipped.
     */
    var error: ((Int, Throwable) -> Boolean)? = null

    var complete: (() -> Unit)? = null

    var showErrorToast: Boolean = true

    var isDismissLoading: Boolean = true

    fun success(success: (T) -> Unit) {
        this.success = success
    }

    fun error(error: (Int, Throwable) -> Boolean) {
        this.error = error
    }

    fun complete(complete: () -> Unit) {
        this.complete = complete
    }
}
