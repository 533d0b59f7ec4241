package com.zalrorel.winkchat.utils

import android.content.Context

/*
 * The analytics event functions of UmengDiyEventUtil.kt in the call form f(context, ...) that much
 * of the app uses; a missing context sends nothing.
 */

fun actionEvent(context: Context?, key: String, vararg beans: UmengEventBean) {
    context?.actionEvent(key, *beans)
}

fun actionEvent2(context: Context?, key: String, vararg beans: UmengEventBean) {
    context?.actionEvent2(key, *beans)
}

fun justFirebaseEvent(context: Context?, key: String, vararg values: Pair<String, String>) {
    context?.justFirebaseEvent(key, *values)
}

fun minus(name: String, value: Any) = name.minus(value)
