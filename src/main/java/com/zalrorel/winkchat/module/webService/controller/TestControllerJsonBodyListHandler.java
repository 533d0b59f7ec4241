/*
 * Reads the request body as a list of UserInfo through the MessageConverter stored on the request,
 * rejects the request when no list comes out, and hands the list to the host controller's
 * jsonBody, whose list result becomes an ObjectView. The body is fetched only for HTTP methods
 * that allow one, so a registered converter and such a method are both needed for the call to go
 * ahead.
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
import com.yanzhenjie.andserver.util.TypeWrapper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public final class TestControllerJsonBodyListHandler extends MappingHandler {

    /**
     * Host controller, cast to TestController per request; any other host type fails at that cast
     * with ClassCastException.
     */
    private Object mHost;

    public TestControllerJsonBodyListHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerJsonBodyListHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerJsonBodyListHandler_path = request.getPath();
		
		HttpMethod TestControllerJsonBodyListHandler_method = request.getMethod();

        Object TestControllerJsonBodyListHandler_object2 = request.getAttribute("http.message.converter");
        // A missing converter attribute, or one that is not a MessageConverter, leaves this null,
        // and the body is then never converted.
        MessageConverter TestControllerJsonBodyListHandler_messageConverter =
                TestControllerJsonBodyListHandler_object2 != null && TestControllerJsonBodyListHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerJsonBodyListHandler_object2 : null;
        MultipartRequest TestControllerJsonBodyListHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        // Methods that allow no body leave this null, which leads to BodyMissingException below.
        RequestBody TestControllerJsonBodyListHandler_body = TestControllerJsonBodyListHandler_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerJsonBodyListHandler_variableMap = getPathVariable(TestControllerJsonBodyListHandler_path);
        List<com.zalrorel.winkchat.model.web.UserInfo> TestControllerJsonBodyListHandler_userInfos = null;
		if (TestControllerJsonBodyListHandler_messageConverter != null) {
			if (TestControllerJsonBodyListHandler_body != null) {
				// The anonymous TypeWrapper subclass keeps the full List<UserInfo> type, element
				// type included, which a plain class literal cannot express; the converter
				// receives it as its target type.
				Type type = new TypeWrapper<List<com.zalrorel.winkchat.model.web.UserInfo>>(){}.getType();
				// The converter reads the body stream using the body's declared content type and
				// decides for itself which formats it accepts.
				Object object = TestControllerJsonBodyListHandler_messageConverter.convert(TestControllerJsonBodyListHandler_body.stream(), TestControllerJsonBodyListHandler_body.contentType(), type);
				TestControllerJsonBodyListHandler_userInfos = (List<com.zalrorel.winkchat.model.web.UserInfo>) object;
			}
		}

		// Reached with null when there is no converter, no body, or the converter returned null;
		// an empty list is not null, so it passes and reaches the controller.
		if (TestControllerJsonBodyListHandler_userInfos == null) {
			throw new com.yanzhenjie.andserver.error.BodyMissingException();
		}


        List<com.zalrorel.winkchat.model.web.UserInfo> TestControllerJsonBodyListHandler_reserved;
        try {
			TestController TestControllerJsonBodyListHandler_test = (TestController) mHost;
			// jsonBody is overloaded; the compiler picks the list version here because the
			// argument is declared as List<UserInfo>. Its exceptions reach the framework
			// unchanged.
			TestControllerJsonBodyListHandler_reserved = TestControllerJsonBodyListHandler_test.jsonBody(TestControllerJsonBodyListHandler_userInfos );
        } catch (Throwable e) {
            throw e;
        }

		// The returned list becomes the ObjectView's output, with the flag set to true.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerJsonBodyListHandler_reserved);

        return view;
    }

}
