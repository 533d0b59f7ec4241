/*
 * Adapts an HTTP request to MediaController.upload: the request must be multipart and carry a file
 * part named sound, and the returned Mp3Info is wrapped in an ObjectView. Requests that are not
 * multipart, or that lack that part, fail with ParamMissingException before the controller runs.
 * The target given at construction is cast to MediaController on every call, so it must be an
 * instance of that class.
 */
package com.zalrorel.winkchat.module.webService.controller;

import android.content.Context;

import com.zalrorel.winkchat.model.web.Mp3Info;
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.io.IOException;

public final class MediaControllerUploadHandler extends MappingHandler {

    private Object mHost;

    public MediaControllerUploadHandler(Object target, Mapping mapping, Addition addition, boolean cross) {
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

        // 第七步：注入文件。
        MultipartFile file = null;
        // A request that is not multipart leaves file null, so it is reported the same way as a
        // missing sound part.
        if (multipartRequest != null) {
            file = multipartRequest.getFile("sound");
        }

        if (file == null) {
            throw new ParamMissingException("sound");
        }

        // 第九步：调用方法。
        Mp3Info returnValue = ((MediaController) mHost).upload(file);
        // The true flag makes the framework treat the Mp3Info as response data to pass through the
        // message converter, not as a view name.
        return new ObjectView(true, returnValue);
    }

}
