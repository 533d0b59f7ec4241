/*
 * Turns the request body into a UserInfo through the MessageConverter stored on the request,
 * rejects the request when no object comes out, then passes that object to the host controller's
 * jsonBody and returns its UserInfo result as an ObjectView. The body is only read when the HTTP
 * method allows one, so conversion needs both such a method and a registered converter.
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
import java.util.Map;

public final class TestControllerJsonBodyHandler extends MappingHandler {

    /**
     * Host controller, cast to TestController on each call; a host of another type fails there
     * with ClassCastException.
     */
    private Object mHost;

    public TestControllerJsonBodyHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerJsonBodyHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerJsonBodyHandler_path = request.getPath();
		
		HttpMethod TestControllerJsonBodyHandler_method = request.getMethod();

        Object TestControllerJsonBodyHandler_object2 = request.getAttribute("http.message.converter");
        // The converter is looked up from a request attribute; a missing attribute or one of
        // another type leaves it null, and the conversion step below is then skipped.
        MessageConverter TestControllerJsonBodyHandler_messageConverter =
                TestControllerJsonBodyHandler_object2 != null && TestControllerJsonBodyHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerJsonBodyHandler_object2 : null;
        MultipartRequest TestControllerJsonBodyHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        // When the method allows no body, the body stays null, and the request later ends in
        // BodyMissingException.
        RequestBody TestControllerJsonBodyHandler_body = TestControllerJsonBodyHandler_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerJsonBodyHandler_variableMap = getPathVariable(TestControllerJsonBodyHandler_path);
        com.zalrorel.winkchat.model.web.UserInfo TestControllerJsonBodyHandler_userInfo = null;
		if (TestControllerJsonBodyHandler_messageConverter != null) {
			if (TestControllerJsonBodyHandler_body != null) {
				// The anonymous TypeWrapper subclass captures UserInfo as a reflective Type, which
				// tells the converter what to build.
				Type type = new TypeWrapper<com.zalrorel.winkchat.model.web.UserInfo>(){}.getType();
				// The body's stream is read together with its declared content type; which formats
				// are accepted is up to the registered converter.
				Object object = TestControllerJsonBodyHandler_messageConverter.convert(TestControllerJsonBodyHandler_body.stream(), TestControllerJsonBodyHandler_body.contentType(), type);
				// If the converter returns an object of another type, this cast throws
				// ClassCastException; a null result passes the cast and is caught by the check
				// below.
				TestControllerJsonBodyHandler_userInfo = ( com.zalrorel.winkchat.model.web.UserInfo) object;
			}
		}

		// Three cases end here: no converter, no body, or a converter that returned null; each
		// becomes BodyMissingException before the controller is called.
		if (TestControllerJsonBodyHandler_userInfo == null) {
			throw new com.yanzhenjie.andserver.error.BodyMissingException();
		}


        com.zalrorel.winkchat.model.web.UserInfo TestControllerJsonBodyHandler_reserved;
        try {
			TestController TestControllerJsonBodyHandler_test = (TestController) mHost;
			// Exceptions from jsonBody reach the framework unchanged, because the catch rethrows
			// the same object.
			TestControllerJsonBodyHandler_reserved = TestControllerJsonBodyHandler_test.jsonBody(TestControllerJsonBodyHandler_userInfo );
        } catch (Throwable e) {
            throw e;
        }

		// The UserInfo returned by the controller is the ObjectView's output; turning it into
		// bytes is left to the framework.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerJsonBodyHandler_reserved);

        return view;
    }

}
