/*
 * Fans connectivity broadcasts out to a set of listeners. onReceive ignores any action other than
 * CONNECTIVITY_ACTION, asks NetUtil for the current type, and calls onDisconnected for NETWORK_NO
 * or onConnected with the type otherwise. Callers go through the single lazy instance, which
 * registers itself on the application context when the first listener arrives and unregisters when
 * the last one leaves.
 */
package com.zalrorel.winkchat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.zalrorel.winkchat.utils.NetUtil
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Watches connectivity changes and tells the registered listeners when the network goes away or
 * comes back. Registers itself on the app
 * context with the first listener.
 */
class NetworkChangedReceiver : BroadcastReceiver() {

    enum class NetworkType {
        NETWORK_WIFI, NETWORK_MOBILE, NETWORK_OTHER, NETWORK_NO
    }

    interface OnNetworkStatusChangedListener {
        fun onDisconnected()

        fun onConnected(networkType: NetworkType?)
    }

    /**
     * Copy-on-write, so onReceive can iterate while another thread adds or removes listeners; a
     * listener added twice is held once.
     */
    private val listeners = CopyOnWriteArraySet<OnNetworkStatusChangedListener>()

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return
        val type = NetUtil.getNetworkType(context)
        listeners.forEach {
            if (type == NetworkType.NETWORK_NO) it.onDisconnected() else it.onConnected(type)
        }
    }

    @Synchronized
    fun registerListener(context: Context, listener: OnNetworkStatusChangedListener) {
        if (listeners.isEmpty()) {
            context.applicationContext.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        listeners.add(listener)
    }

    @Synchronized
    fun unregisterListener(context: Context, listener: OnNetworkStatusChangedListener) {
        // Removing a listener that was never added changes nothing and leaves the receiver
        // registered.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.applicationContext.unregisterReceiver(this)
        }
    }

    companion object {
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkChangedReceiver() }
    }
}
