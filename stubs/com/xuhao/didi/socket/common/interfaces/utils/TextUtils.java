/*
 * Stands in for OkSocket's utils.TextUtils (not served): isEmpty, which the app calls from 16 files.
 */
package com.xuhao.didi.socket.common.interfaces.utils;

public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
