/*
 * Raises the connect, read and write limits to 120 seconds for any request whose full URL contains
 * the given path. Other requests keep the client's limits.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives requests to the given path (a large upload) longer time limits than the client's 30 s.
 */
public class DynamicTimeoutInterceptor implements Interceptor {
    private static final int LONG_TIMEOUT_SECONDS = 120;

    private final String path;

    public DynamicTimeoutInterceptor(String path) {
        this.path = path;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // This is a substring test on the whole URL, query included, so a longer path that
        // contains this one also gets the long limits.
        if (request.url().toString().contains(path)) {
            return chain.withConnectTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .withReadTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .withWriteTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .proceed(request);
        }
        return chain.proceed(request);
    }
}
