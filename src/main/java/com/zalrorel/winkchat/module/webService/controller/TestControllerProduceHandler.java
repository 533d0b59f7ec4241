/*
 * Serves a request that needs no input checks by calling the host controller's produce method and
 * returning its string as an ObjectView. No parameter, path variable, cookie or body is required
 * for the call, so every request the mapping sends here reaches produce.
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

public final class TestControllerProduceHandler extends MappingHandler {

    /**
     * Host controller kept from construction; it is cast to TestController inside handle, so a
     * host of another type fails with ClassCastException there.
     */
    private Object mHost;

    public TestControllerProduceHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerProduceHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerProduceHandler_path = request.getPath();
		
		HttpMethod TestControllerProduceHandler_method = request.getMethod();

        Object TestControllerProduceHandler_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerProduceHandler_messageConverter =
                TestControllerProduceHandler_object2 != null && TestControllerProduceHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerProduceHandler_object2 : null;
        MultipartRequest TestControllerProduceHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        // The body is fetched only for methods that allow one; nothing below reads it.
        RequestBody TestControllerProduceHandler_body = TestControllerProduceHandler_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerProduceHandler_variableMap = getPathVariable(TestControllerProduceHandler_path);

        String TestControllerProduceHandler_reserved;
        try {
			TestController TestControllerProduceHandler_test = (TestController) mHost;
			// produce takes no arguments. Its exceptions reach the framework unchanged, because
			// the catch block rethrows the same object.
			TestControllerProduceHandler_reserved = TestControllerProduceHandler_test.produce();
        } catch (Throwable e) {
            throw e;
        }

		// produce's string result becomes the ObjectView's output, with the flag set to true.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerProduceHandler_reserved);

        return view;
    }

}
