package com.zalrorel.winkchat.constant;

import android.content.Context;
import android.os.Environment;

import com.zalrorel.winkchat.utils.SPUtil;

/**
 * App-wide values kept for the running process.
 */
public class C {
    /**
     * Folder of the app's downloads (update packages and the like).
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/winkchat";

    /**
     * Token of the IM login, set on login and cleared on logout.
     */
    public static String NIM_TOKEN = "";

    /**
     * Token that authorises wallet operations.
     */
    public static String WALLET_TOKEN = "";

    /**
     * Time (seconds) of the last config fetched from the server; 0 makes the next fetch a full one.
     */
    public static int configSuccessTime = 0;

    /**
     * Whether the TCP socket connection is in use; cleared when the socket is given up.
     */
    public static boolean isTcpSocket = true;

    /**
     * Class of the exception a cancelled coroutine job ends with, which is not reported as a crash.
     */
    public static final Class<?> jobCancelExceptionClass = findClass("kotlinx.coroutines.JobCancellationException");

    private static boolean canShock = true;

    private static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the vibrate setting saved by the notice settings page (file "app", key "SHOCK"); it
     * stays off while that page's do-not-disturb (key "MDR_MODE", user id + "true") is on.
     */
    public static void initCanShock(Context context) {
        canShock = SPUtil.readBoolean(context, "app", "SHOCK", true)
                && !String.valueOf(SPUtil.readString(context, "app", "MDR_MODE", null)).endsWith("true");
    }

    public static boolean isCanShock() {
        return canShock;
    }

    public static void setCanShock(boolean canShock) {
        C.canShock = canShock;
    }
}
