/*
 * Dispatches a request that needs no checked input: it calls the host controller's noName method
 * and wraps the returned string in an ObjectView. No parameter, path variable, cookie or body is
 * required for the call, so every request the mapping routes here reaches the controller.
 */
package com.zalrorel.winkchat.module.webService.controller;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.io.IOException;
import java.util.Map;

public final class TestControllerNoNameHandler extends MappingHandler {

    /**
     * Host controller given at construction; it is cast to TestController inside handle, so a host
     * of another type fails there with ClassCastException.
     */
    private Object mHost;

    public TestControllerNoNameHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerNoNameHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerNoNameHandler_path = request.getPath();
		
		HttpMethod TestControllerNoNameHandler_method = request.getMethod();

        Object TestControllerNoNameHandler_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerNoNameHandler_messageConverter =
                TestControllerNoNameHandler_object2 != null && TestControllerNoNameHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerNoNameHandler_object2 : null;
        MultipartRequest TestControllerNoNameHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        // The body is fetched only when the HTTP method allows one; nothing below reads it.
        RequestBody TestControllerNoNameHandler_body = TestControllerNoNameHandler_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerNoNameHandler_variableMap = getPathVariable(TestControllerNoNameHandler_path);

        String TestControllerNoNameHandler_reserved;
        try {
			TestController TestControllerNoNameHandler_test = (TestController) mHost;
			// noName takes no arguments. Its exceptions reach the framework unchanged, because the
			// catch block rethrows the same object.
			TestControllerNoNameHandler_reserved = TestControllerNoNameHandler_test.noName();
        } catch (Throwable e) {
            throw e;
        }

		// The string from noName becomes the ObjectView's output, with the flag set to true.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerNoNameHandler_reserved);

        return view;
    }

}
