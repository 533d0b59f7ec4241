package com.zalrorel.winkchat.module.map

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Hands a place (name and gcj-02 coordinates) on to an installed map app for navigation. */
object MapUtil {

    /** Whether the app with this package name is installed. */
    @JvmStatic
    fun isAvilible(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun gaoDe(context: Context, name: String, lat: Double, lng: Double) {
        val uri = "androidamap://route?sourceApplication=" + Uri.encode(context.packageName) +
                "&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(name) + "&dev=0&t=0"
        open(context, uri, "com.autonavi.minimap")
    }

    @JvmStatic
    fun goToBaiduActivity(context: Context, name: String, lat: Double, lng: Double) {
        val uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(name) +
                "&coord_type=gcj02&mode=driving&src=" + Uri.encode(context.packageName)
        open(context, uri, "com.baidu.BaiduMap")
    }

    @JvmStatic
    fun gotoTengxun(context: Context, name: String, lat: Double, lng: Double) {
        val uri = "qqmap://map/routeplan?type=drive&to=" + Uri.encode(name) + "&tocoord=" + lat + "," + lng +
                "&referer=" + Uri.encode(context.packageName)
        open(context, uri, "com.tencent.map")
    }

    private fun open(context: Context, uri: String, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        context.startActivity(intent)
    }
}
