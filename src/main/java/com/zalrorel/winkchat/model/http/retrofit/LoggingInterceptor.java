package com.zalrorel.winkchat.model.http.retrofit;

import com.zalrorel.winkchat.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Writes each request and its reply (code, time and the start of the body) to the debug log.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        LogUtil.i(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1_000_000;
        LogUtil.i(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) "
                + response.peekBody(4096).string());
        return response;
    }
}
