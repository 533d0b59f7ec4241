package com.zalrorel.winkchat.module.map

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Hands a destination (name and GCJ-02 latitude/longitude, as the map screen shows it) to an
 * installed navigation app through that app's public URI scheme.
 */
object MapUtil {

    /** Whether the app with this package name is installed. */
    fun isAvilible(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Route to the destination in Amap. */
    fun gaoDe(activity: Activity, name: String, lat: Double, lng: Double) {
        open(activity, "com.autonavi.minimap",
            "amapuri://route/plan/?dlat=$lat&dlon=$lng&dname=${Uri.encode(name)}&dev=0&t=0")
    }

    /** Route to the destination in Baidu Maps. */
    fun goToBaiduActivity(activity: Activity, name: String, lat: Double, lng: Double) {
        open(activity, "com.baidu.BaiduMap",
            "baidumap://map/direction?destination=latlng:$lat,$lng|name:${Uri.encode(name)}&coord_type=gcj02&mode=driving")
    }

    /** Route to the destination in Tencent Maps. */
    fun gotoTengxun(activity: Activity, name: String, lat: Double, lng: Double) {
        open(activity, "com.tencent.map",
            "qqmap://map/routeplan?type=drive&to=${Uri.encode(name)}&tocoord=$lat,$lng&referer=${activity.packageName}")
    }

    private fun open(activity: Activity, packageName: String, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }
}
