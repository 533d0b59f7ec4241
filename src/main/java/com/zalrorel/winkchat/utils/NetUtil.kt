package com.zalrorel.winkchat.utils

import android.content.Context
import android.net.ConnectivityManager
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.receiver.NetworkChangedReceiver

/**
 * Network state: whether the device is online now, and listeners for later changes.
 */
object NetUtil {

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun registerNetworkStatusChangedListener(listener: NetworkChangedReceiver.OnNetworkStatusChangedListener) {
        NetworkChangedReceiver.registerListener(SampleApplicationLike.getApp(), listener)
    }
}
