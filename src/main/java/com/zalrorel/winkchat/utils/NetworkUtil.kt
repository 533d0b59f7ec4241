/*
 * Gives the active network as a number code, from 0 for none to 3 for other.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The kind of network the phone is on, as published with the online state.
 */
object NetworkUtil {
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_MOBILE = 2
    const val NETWORK_OTHER = 3

    @JvmStatic
    fun getNetworkTypeForLink(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_NONE
        // Unlike NetUtil, this checks no internet capability, so any active network gives a code
        // above 0.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NETWORK_NONE
        return when {
            // Wifi wins over cellular when a network has both.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_MOBILE
            else -> NETWORK_OTHER
        }
    }
}
