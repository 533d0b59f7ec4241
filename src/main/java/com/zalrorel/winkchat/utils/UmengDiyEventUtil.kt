/*
 * Sends AppsFlyer events built from key–value pairs. It also gives String an infix minus that
 * builds an UmengEventBean, so that "key" - value can be passed to actionEvent.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

fun Context.justFlyerEvent(key: String, vararg values: Pair<String, Any>) {
    // The event goes through the application context from SampleApplicationLike, not through the
    // receiver Context, and the vararg pairs become the event's value map.
    AppsFlyerLib.getInstance().trackEvent(SampleApplicationLike.getApp(), key, values.toMap())
}

operator infix fun String.minus(value: Any) = UmengEventBean(this, value)

fun Context.actionEvent(key: String, vararg beans: UmengEventBean) {
}

fun Context.actionEvent2(key: String, vararg beans: UmengEventBean) {
}

fun Context.justFirebaseEvent(key:String,vararg values:Pair<String, String>){
}
