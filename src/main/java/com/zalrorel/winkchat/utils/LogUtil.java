package com.zalrorel.winkchat.utils;

import android.util.Log;

import com.zalrorel.winkchat.BuildConfig;

/**
 * Debug log: writes to Logcat only while IS_DEBUG is on (debug builds, or turned on at run time
 * from the About screen).
 */
public class LogUtil {
    public static boolean IS_DEBUG = BuildConfig.DEBUG;

    public static void e(String tag, String msg) {
        if (IS_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (IS_DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
