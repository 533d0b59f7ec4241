/*
 * Small control-flow helpers: one runs a lambda with its exceptions logged rather than thrown, and
 * yes/no helpers turn a Boolean into a nullable value and fill nulls with a fallback.
 */
package com.zalrorel.winkchat.utils.extend

import com.zalrorel.winkchat.utils.LogUtil

inline fun (() -> Unit).tryException(finally: () -> Unit = {}) {
    try {
        invoke()
    } catch (e: Exception) {
        LogUtil.e("cue", this@tryException.javaClass.name + " : " + e.message)
    } finally {
        finally()
    }
}

inline fun <T> Boolean.yes(yes: () -> T) = if (this) yes() else null

inline fun <T> T?.no(no: () -> T) = this ?: no()

/**
 * Null counts as false, so null yes x gives null.
 */
inline infix fun <T> Boolean?.yes(returns: T) = if (this == true) returns else null

inline infix fun <T> T?.no(returns: T) = this ?: returns
