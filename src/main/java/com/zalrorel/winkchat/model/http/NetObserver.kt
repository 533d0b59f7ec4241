package com.zalrorel.winkchat.model.http

/**
 * A NetResult for requests whose result the caller does not use: errors still get the global
 * handling.
 */
open class NetObserver<T>(observer: INetObserver) : NetResult<T>(observer) {
    override fun onSuccess(result: T) {
    }
}
