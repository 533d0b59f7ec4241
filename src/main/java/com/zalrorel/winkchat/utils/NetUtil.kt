/*
 * Reports the active network's kind using NetworkChangedReceiver's types, and hands change
 * listeners to that receiver's shared instance with the application context.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.receiver.NetworkChangedReceiver

/**
 * Network state of the phone and listeners for its changes.
 */
object NetUtil {

    /**
     * True for any kind but NETWORK_NO, so wifi, mobile and other networks all count.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        getNetworkType(context) != NetworkChangedReceiver.NetworkType.NETWORK_NO

    @JvmStatic
    fun getNetworkType(context: Context): NetworkChangedReceiver.NetworkType {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkChangedReceiver.NetworkType.NETWORK_NO
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        return when {
            // Without an active network, or when that network lacks the internet capability, the
            // phone counts as offline.
            capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ->
                NetworkChangedReceiver.NetworkType.NETWORK_NO
            // Wifi is tested first, so a network with both wifi and cellular transports reports
            // wifi; one with neither, such as ethernet, falls to other.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkChangedReceiver.NetworkType.NETWORK_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkChangedReceiver.NetworkType.NETWORK_MOBILE
            else -> NetworkChangedReceiver.NetworkType.NETWORK_OTHER
        }
    }

    @JvmStatic
    fun registerNetworkStatusChangedListener(listener: NetworkChangedReceiver.OnNetworkStatusChangedListener) =
        NetworkChangedReceiver.instance.registerListener(SampleApplicationLike.getApp(), listener)
}
