package com.zalrorel.winkchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Hears the system's connectivity changes and tells the registered listeners whether the device
 * went offline or came online, and on which kind of network.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_ETHERNET,
        NETWORK_UNKNOWN
    }

    public interface OnNetworkStatusChangedListener {
        void onDisconnected();

        void onConnected(NetworkType networkType);
    }

    private static NetworkChangedReceiver instance;
    private final Set<OnNetworkStatusChangedListener> listeners = new HashSet<>();

    /**
     * Adds a listener; the receiver is registered with the application context on the first one.
     */
    public static synchronized void registerListener(Context context, OnNetworkStatusChangedListener listener) {
        if (listener == null) return;
        if (instance == null) {
            instance = new NetworkChangedReceiver();
            context.getApplicationContext().registerReceiver(instance,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        instance.listeners.add(listener);
    }

    public static synchronized void unregisterListener(OnNetworkStatusChangedListener listener) {
        if (instance != null) {
            instance.listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        Set<OnNetworkStatusChangedListener> copy;
        synchronized (NetworkChangedReceiver.class) {
            copy = new HashSet<>(listeners);
        }
        if (info == null || !info.isConnected()) {
            for (OnNetworkStatusChangedListener listener : copy) {
                listener.onDisconnected();
            }
            return;
        }
        NetworkType type;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = NetworkType.NETWORK_WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                type = NetworkType.NETWORK_MOBILE;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                type = NetworkType.NETWORK_ETHERNET;
                break;
            default:
                type = NetworkType.NETWORK_UNKNOWN;
        }
        for (OnNetworkStatusChangedListener listener : copy) {
            listener.onConnected(type);
        }
    }
}
