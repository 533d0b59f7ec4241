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
import com.yanzhenjie.andserver.util.TypeWrapper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Routes to the jsonBody overload that takes a List of UserInfo converted from the request body.
 */
public final class TestControllerJsonBodyHandler1 extends MappingHandler {

    private Object mHost;

    public TestControllerJsonBodyHandler1(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerJsonBodyHandler1_context = (Context) request.getAttribute("android.context");
		
		String TestControllerJsonBodyHandler1_path = request.getPath();
		
		HttpMethod TestControllerJsonBodyHandler1_method = request.getMethod();

        Object TestControllerJsonBodyHandler1_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerJsonBodyHandler1_messageConverter =
                TestControllerJsonBodyHandler1_object2 != null && TestControllerJsonBodyHandler1_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerJsonBodyHandler1_object2 : null;
        MultipartRequest TestControllerJsonBodyHandler1_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        // Null for methods that disallow a body, such as GET, which then fail with
        // BodyMissingException.
        RequestBody TestControllerJsonBodyHandler1_body = TestControllerJsonBodyHandler1_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerJsonBodyHandler1_variableMap = getPathVariable(TestControllerJsonBodyHandler1_path);
        List<com.zalrorel.winkchat.model.web.UserInfo> TestControllerJsonBodyHandler1_userInfos = null;
		if (TestControllerJsonBodyHandler1_messageConverter != null) {
			if (TestControllerJsonBodyHandler1_body != null) {
				// The anonymous subclass keeps List<UserInfo> with its element type; List.class
				// alone would lose UserInfo and the converter could not build typed elements.
				Type type = new TypeWrapper<List<com.zalrorel.winkchat.model.web.UserInfo>>(){}.getType();
				Object object = TestControllerJsonBodyHandler1_messageConverter.convert(TestControllerJsonBodyHandler1_body.stream(), TestControllerJsonBodyHandler1_body.contentType(), type);
				// This cast checks only that the result is a List; element types are not checked,
				// so a wrong element type surfaces only when an element is used.
				TestControllerJsonBodyHandler1_userInfos = (List<com.zalrorel.winkchat.model.web.UserInfo>) object;
			}
		}

		// An empty list is not null and passes; only a missing converter, a missing body or a null
		// conversion result is rejected.
		if (TestControllerJsonBodyHandler1_userInfos == null) {
			throw new com.yanzhenjie.andserver.error.BodyMissingException();
		}


        List<com.zalrorel.winkchat.model.web.UserInfo> TestControllerJsonBodyHandler1_reserved;
        try {
			TestController TestControllerJsonBodyHandler1_test = (TestController) mHost;
			// The host must be a TestController; otherwise the cast throws and the exception
			// propagates.
			TestControllerJsonBodyHandler1_reserved = TestControllerJsonBodyHandler1_test.jsonBody(TestControllerJsonBodyHandler1_userInfos );
        } catch (Throwable e) {
            throw e;
        }

		// true marks the returned list as REST output rather than a view name.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerJsonBodyHandler1_reserved);

        return view;
    }

}
