package com.zalrorel.winkchat.module.webService;

/**
 * System broadcasts the upload server listens to.
 */
public class Broadcasts {
    /** The Wi-Fi hotspot was switched on or off (the server's address may change). */
    public static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
}
