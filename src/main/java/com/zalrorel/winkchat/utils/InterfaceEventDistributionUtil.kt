/*
 * Builds a dynamic proxy that fans each call on a listener interface out to a list of registered
 * implementations. createProxy wraps the interface T around a new handler. Calls to
 * ListenersInterface methods manage the handler's private list, Object methods run on the handler
 * itself, and every other interface method is invoked on each registered listener in insertion
 * order.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.utils.extend.addNotRepeat
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * 事件监听
 */
object InterfaceEventDistributionUtil {
    interface ListenersInterface<T> {
        fun getListeners(): MutableList<T> = arrayListOf()

        fun addListener(listener: T) {}

        fun removeListener(listener: T) {}

        fun clearListener() {}
    }

    /**
     * @Description 事件分发
     */
    class InterfaceEventDistributionHandler<T : ListenersInterface<T>> : InvocationHandler {
        private val list = arrayListOf<T>()

        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
            return when (method.declaringClass) {
                Any::class.java -> {
                    return (if (args == null) method.invoke(this)
                    else method.invoke(this, *args))!!
                }
                ListenersInterface::class.java -> {
                    when (method.name) {
                        // This returns the live list, so changes made through it change later
                        // dispatch.
                        ListenersInterface<*>::getListeners.name -> return list
                        ListenersInterface<*>::removeListener.name -> list.remove(args?.get(0))
                        ListenersInterface<*>::addListener.name -> {
                            list.addNotRepeat(args?.get(0) as? T)
                        }
                        ListenersInterface<*>::clearListener.name -> list.clear()
                    }
                    Unit
                }
                else -> {
                    // Dispatch iterates over a copy, so a listener that adds or removes listeners
                    // during a call does not disturb the loop, and the change applies from the
                    // next call. Any values the listeners return are discarded.
                    list.toList().forEach {
                        if (args == null) {
                            method.invoke(it)
                        } else {
                            method.invoke(it, *args)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call creates its own handler, so separate proxies never share listeners.
     */
    inline fun <reified T : ListenersInterface<T>> createProxy(): T {
        return Proxy.newProxyInstance(
            T::class.java.classLoader,
            arrayOf(T::class.java),
            InterfaceEventDistributionHandler<T>()
        ) as T
    }
}
