/*
 * Handles the root-page request by calling PageController.index and returning its result as a
 * view, not as body data. Before the call it runs the generic request steps: it reads the path and
 * method, reads the body when the method allows one, and looks up path variables. It reads no
 * request parameters. The host given at construction is cast to PageController on every call.
 */
package com.zalrorel.winkchat.module.webService.controller;

import android.content.Context;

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

import java.io.IOException;

public final class PageControllerIndexHandler extends MappingHandler {

    private Object mHost;

    public PageControllerIndexHandler(Object target, Mapping mapping, Addition addition, boolean cross) {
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

        // 第九步：调用方法。
        String returnValue = ((PageController) mHost).index();
        // With false, the string is not sent as data; the framework reads "forward:/index.html" as
        // an instruction to serve /index.html in its place.
        return new ObjectView(false, returnValue);
    }

}
