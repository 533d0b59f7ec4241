/*
 * Reports the current connection as one of three codes by asking ConnectivityManager about the
 * Wi-Fi and mobile networks.
 */
package com.zalrorel.winkchat.model.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetState {
    public static final int NETWORK_MOBILE = 999; //移动网络
    public static final int NETWORK_WIFI = 998;   //WiFi网络
    public static final int NETWORK_NONE = 997;   //无网络

    //请求网络状态
    public static int getNetWorkState(Context context){
        ConnectivityManager connectMgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkWifi=connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfo=connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi wins when both are connected; a null NetworkInfo counts as not connected, so the
        // check falls through to the next case.
        if (networkWifi!=null&&networkWifi.isConnected()){
            return NETWORK_WIFI;
        } else if (networkInfo!=null&&networkInfo.isConnected()){
            return NETWORK_MOBILE;
        } else {
            return NETWORK_NONE;
        }
    }
}
