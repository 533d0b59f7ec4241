/*
 * Maps a request to TestController.getMustKey, passing it the required request parameter name. An
 * absent or empty value stops the request with ParamMissingException before the controller runs.
 * Otherwise the value is handed over unchanged and the result goes back as body data in an
 * ObjectView flagged true. The request preparation before the parameter step is the same as in the
 * other handlers, and the target is cast to TestController on each call.
 */
package com.zalrorel.winkchat.module.webService.controller;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;

public final class TestControllerGetMustKeyHandler extends MappingHandler {

    private Object mHost;

    public TestControllerGetMustKeyHandler(Object target, Mapping mapping, Addition addition, boolean cross) {
        super(target, mapping, addition, cross);

        this.mHost = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context context = (Context) request.getAttribute("android.context");

        // 第一步：获取path，也就是URL路径；
        String path = request.getPath();

        // 第二步：获取请求方法；
        HttpMethod method = request.getMethod();

        // 保存message converter
        Object messageConverter = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (messageConverter != null && messageConverter instanceof MessageConverter) {
            converter = (MessageConverter) messageConverter;
        }

        MultipartRequest multipartRequest = request instanceof MultipartRequest ? (MultipartRequest) request : null;

        // 第四步：获取方法上允许Body的注解的内容，比如@JsonRequestBody或@RequestBody。
        if (method.allowBody()) {
            request.getBody();
        }

        // 第五步：获取@PathVariable的参数。
        getPathVariable(path);

        // 第六步：获取@RequestParam的参数。
        String value = request.getParameter("name");
        // isEmpty rejects both a missing parameter and one sent with an empty value, for example
        // name given with nothing after the equals sign.
        if (StringUtils.isEmpty(value)) {
            throw new ParamMissingException("name");
        }

        String name;
        try {
            // String.valueOf returns the given String as it is; any Throwable raised in this step
            // is rethrown as ParamValidateException, so conversion failures show up as validation
            // errors, not as missing parameters.
            name = String.valueOf(value);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }

        // 第九步：调用方法。
        String returnValue = ((TestController) mHost).getMustKey(name);
        // The controller's string is returned as response data, not as a view name.
        return new ObjectView(true, returnValue);
    }

}
