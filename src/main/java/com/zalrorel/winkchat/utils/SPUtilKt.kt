package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

/**
 * Name of a SharedPreferences file (see SPFileName).
 */
class SpName(val name: String)

/**
 * key * value makes the pair that writeSP stores.
 */
operator fun String.times(value: Any?): Pair<String, Any?> = this to value

/**
 * Reads key from the file; the type of defaultValue (Boolean, Int, Long, Float or String) says
 * how the value is stored.
 */
@Suppress("UNCHECKED_CAST")
fun <T> readSP(spName: SpName, key: String, defaultValue: T): T {
    val app = SampleApplicationLike.getApp()
    return when (defaultValue) {
        is Boolean -> SPUtil.readBoolean(app, spName.name, key, defaultValue)
        is Int -> SPUtil.readInt(app, spName.name, key, defaultValue)
        is Long -> SPUtil.readLong(app, spName.name, key, defaultValue)
        is Float -> SPUtil.readFloat(app, spName.name, key, defaultValue)
        else -> SPUtil.readString(app, spName.name, key, defaultValue as String?)
    } as T
}

@JvmName("readSPOf")
fun <T> SpName.readSP(key: String, defaultValue: T): T = readSP(this, key, defaultValue)

/**
 * Reads the key of the pair, with its value as the default.
 */
fun SpName.readSP(keyAndDefault: Pair<String, Any?>): Any? = readSP(this, keyAndDefault.first, keyAndDefault.second)

fun writeSP(spName: SpName, keyAndValue: Pair<String, Any?>): SpName {
    SPUtil.write(spName.name, keyAndValue.first, keyAndValue.second)
    return spName
}

fun writeSPs(spName: SpName, vararg keyAndValues: Pair<String, Any?>): SpName {
    keyAndValues.forEach { writeSP(spName, it) }
    return spName
}
