package com.zalrorel.winkchat.model.http

import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.NetBean
import io.reactivex.Observable
import retrofit2.Call

/*
 * The request extensions of this package in the call form f(request, ...) that part of the app
 * uses; each one calls the extension.
 */

suspend fun <T> checkAndGet(observable: Observable<NetBean<T>>, iNetObserver: INetObserver? = null): T =
    observable.checkAndGet(iNetObserver)

suspend fun <T> checkAndGet(call: Call<BaseBean<T>>): T = call.checkAndGet()

/**
 * Starts the request with no loading dialog or lifecycle owner; success gets the result.
 */
fun <T> startRequest(observable: Observable<NetBean<T>>, success: (T) -> Unit): INetDSL<T> =
    observable.startRequest(INetObserver.NoNetObserver.getInstance(), success)

fun <T> startRequest(observable: Observable<NetBean<T>>, iNetObserver: INetObserver, success: (T) -> Unit): INetDSL<T> =
    observable.startRequest(iNetObserver, success)

@Suppress("DEPRECATION")
fun <T> startRequest(call: Call<BaseBean<T>>, onSuccess: (T) -> Unit) = call.startRequest(onSuccess)
