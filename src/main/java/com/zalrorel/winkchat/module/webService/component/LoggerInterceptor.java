/*
 * An AndServer interceptor that writes one info line per request under the WebServer tag.
 */
package com.zalrorel.winkchat.module.webService.component;

import android.util.Log;

import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

/**
 * Logs each request's method and path; never stops a request.
 */
public class LoggerInterceptor implements HandlerInterceptor {

    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) {
        // A listing request logs as "GET /media/list".
        Log.i("WebServer", request.getMethod().value() + " " + request.getPath());
        // Returning false lets the request go on to its handler.
        return false;
    }
}
