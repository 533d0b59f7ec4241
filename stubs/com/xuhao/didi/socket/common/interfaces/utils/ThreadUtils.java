/*
 * Stands in for OkSocket's utils.ThreadUtils (not served): sleep, as X2ReconnectionManager calls
 * it. An interrupt ends the sleep early and stays set on the thread.
 */
package com.xuhao.didi.socket.common.interfaces.utils;

public class ThreadUtils {

    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
