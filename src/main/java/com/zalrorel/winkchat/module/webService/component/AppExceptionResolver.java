package com.zalrorel.winkchat.module.webService.component;

import com.yanzhenjie.andserver.error.BasicException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.util.StatusCode;
import com.zalrorel.winkchat.module.webService.util.JsonUtils;

/**
 * Turns a handler's exception into the failed JSON envelope, with the exception's HTTP status
 * (500 for anything that carries none).
 */
public class AppExceptionResolver implements ExceptionResolver {

    @Override
    public void onResolve(HttpRequest request, HttpResponse response, Throwable e) {
        e.printStackTrace();
        int status = e instanceof BasicException ? ((BasicException) e).getStatusCode() : StatusCode.SC_INTERNAL_SERVER_ERROR;
        response.setStatus(status);
        response.setBody(new JsonBody(JsonUtils.failedJson(status, e.getMessage())));
    }
}
