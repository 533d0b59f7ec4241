/*
 * Loads config.json from a resource directory and parses it into a ConfigModel with Gson. Returns
 * null when the directory or file is missing or nothing could be read; otherwise the whole file is
 * read as UTF-8 text before parsing.
 */
package com.zalrorel.winkchat.view.iwidget.alphavideoplayer;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ss.ugc.android.alphavideoplayer.model.ConfigModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonUtil {
    private static final String TAG = "JsonUtil";

    public static ConfigModel parseConfigModel(String resourceDir) {
        if (TextUtils.isEmpty(resourceDir)) {
            return null;
        }

        if (!new File(resourceDir).exists()) {
            return null;
        }

        // Keeps exactly one separator before the file name, so both "/a/res" and "/a/res/" give
        // "/a/res/config.json".
        if (!resourceDir.endsWith(File.separator)) {
            resourceDir += File.separator;
        }

        String path = resourceDir + "config.json";
        if (!new File(path).exists()) {
            return null;
        }

        FileInputStream fis = null;
        InputStreamReader is = null;
        char[] byteArray = null;
        int len = 0;
        try {
            fis = new FileInputStream(path);
            is = new InputStreamReader(fis, "UTF-8");
            // available() gives the file's byte count, and UTF-8 never decodes to more chars than
            // bytes, so this buffer can hold the whole text.
            byteArray = new char[fis.available()];
            int n;
            // read may return fewer chars than asked for, so it repeats until the buffer is full
            // or the stream returns -1 at its end.
            while (len < byteArray.length && (n = is.read(byteArray, len, byteArray.length - len)) > 0) {
                len += n;
            }

            is.close();
            fis.close();
        } catch (IOException e) {
            Log.e(TAG, "parse: " + e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "parse: " + e.toString());
            }
        }

        // Null means the failure came before the buffer was made; a failure mid-read still parses
        // the len chars read so far.
        if (byteArray == null) {
            return null;
        }

        String json = new String(byteArray, 0, len);
        return new Gson().fromJson(json, ConfigModel.class);
    }
}
