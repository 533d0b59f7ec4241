package com.zalrorel.winkchat.bus

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.rxBus as rxBusOf

/**
 * The bus subscription of utils.extend (rxBus) under this package, where some pages import it.
 */
inline fun <reified T> INetObserver.rxBus(noinline bus: (bus: T) -> Unit) = rxBusOf<T>(bus)
