@file:JvmName("AppUtilKt")

package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

var versionName = "1.9.2"
var versionCode = -1

/**
 * The version name of the app (Java reads it as AppUtilKt.getVersionName()).
 */
@JvmName("versionNameOf")
fun getVersionName(): String = versionName

/**
 * Always sets and returns 192 without reading the installed package info.
 */
fun Context.getVersionCode(): Int {
    versionCode = 192
    return versionCode
}

/**
 * 检查浏览器
 * @param packageName String
 * @return Boolean
 */
fun Context.checkBrowser(packageName: String): Boolean {
    if (TextUtils.isEmpty(packageName)) {
        return false
    }
    return try {
        // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. Any package
        // name is accepted, not only browsers.
        packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
