package com.zalrorel.winkchat.module.webService.component;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;

import java.io.File;

/**
 * Upload limits of the in-app web server (songs sent from a computer): 500 MB in all, 100 MB a
 * file, parts over 10 MB go to a temporary folder in the app's cache.
 */
public class AppConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        File tempDir = new File(context.getCacheDir(), "_server_upload_cache_");
        if (!tempDir.exists()) tempDir.mkdirs();
        delegate.setMultipart(Multipart.newBuilder()
                .allFileMaxSize(1024L * 1024 * 500)
                .fileMaxSize(1024L * 1024 * 100)
                .maxInMemorySize(1024 * 1024 * 10)
                .uploadTempDir(tempDir)
                .build());
    }
}
