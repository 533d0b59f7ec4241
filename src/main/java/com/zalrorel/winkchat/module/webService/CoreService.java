package com.zalrorel.winkchat.module.webService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Runs the in-app web server (port 6543) through which songs are uploaded from a computer on the
 * same network. ServerManager starts and stops it and relays its state to the screen: on start
 * the device's LAN address (the loopback address when it has none), which the screen shows as http://address:6543/.
 */
public class CoreService extends Service {

    private Server mServer;

    @Override
    public void onCreate() {
        super.onCreate();
        mServer = AndServer.webServer(this)
                .port(6543)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        // Without a LAN address the server is still reached on this machine's loopback address.
                        InetAddress address = getLocalIPAddress();
                        ServerManager.onServerStart(CoreService.this, (address == null ? InetAddress.getLoopbackAddress() : address).getHostAddress());
                    }

                    @Override
                    public void onStopped() {
                        ServerManager.onServerStop(CoreService.this);
                    }

                    @Override
                    public void onException(Exception e) {
                        ServerManager.onServerError(CoreService.this, e.getMessage());
                    }
                })
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mServer.isRunning()) {
            mServer.startup();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mServer.isRunning()) {
            mServer.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The first site-local IPv4 address of the device's network interfaces. */
    private static InetAddress getLocalIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
