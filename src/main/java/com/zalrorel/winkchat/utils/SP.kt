/*
 * Property delegate for one value of type T in the store named by spName, keyed by key or, when
 * key is empty, by the delegated property's name; reads fall back to defaultValue.
 */
package com.zalrorel.winkchat.utils

import kotlin.reflect.KProperty

class SP<T>(
    private val spName: SpName,
    private val defaultValue: T,
    private val key: String = ""
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readSP(spName, key.let {
            return@let if (it == "") { property.name } else it
        }, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T): SpName {
        return writeSP(spName, key.let {
            return@let if (it == ""){ property.name } else it
        } * value)
    }
}
