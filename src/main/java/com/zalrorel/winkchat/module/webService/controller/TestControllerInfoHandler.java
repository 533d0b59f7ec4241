/*
 * Handles a request whose route carries a userId path segment. The segment is taken from the
 * variables the mapping extracts from the path, checked for presence and given to the host
 * controller's info method, whose string result becomes an ObjectView. Because the value comes
 * from getPathVariable rather than from the query, the key "userId" has to match the placeholder
 * name in the mapping's path pattern.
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
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;
import java.util.Map;

public final class TestControllerInfoHandler extends MappingHandler {

    /**
     * Host controller given at construction; it is cast to TestController per request, so a host
     * of another type fails at that cast with ClassCastException.
     */
    private Object mHost;

    public TestControllerInfoHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerInfoHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerInfoHandler_path = request.getPath();
		
		HttpMethod TestControllerInfoHandler_method = request.getMethod();

        Object TestControllerInfoHandler_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerInfoHandler_messageConverter =
                TestControllerInfoHandler_object2 != null && TestControllerInfoHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerInfoHandler_object2 : null;
        MultipartRequest TestControllerInfoHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        RequestBody TestControllerInfoHandler_body = TestControllerInfoHandler_method.allowBody() ? request.getBody() : null;

        // getPathVariable matches the request path against this handler's mapping and returns
        // placeholder-to-segment pairs: if the mapping declares a userId placeholder and the path
        // holds 42 in that position, the map holds userId → "42".
        Map<String, String> TestControllerInfoHandler_variableMap = getPathVariable(TestControllerInfoHandler_path);
        // Both a missing key and an empty segment give PathMissingException("userId"), which
        // reports a path problem rather than a missing parameter.
        String TestControllerInfoHandler_userId_pre = (String)TestControllerInfoHandler_variableMap.get("userId");
		if ( StringUtils.isEmpty( TestControllerInfoHandler_userId_pre) ) {
			throw new com.yanzhenjie.andserver.error.PathMissingException("userId");
		}

		String TestControllerInfoHandler_userId;
        try {
			// Conversion failures are wrapped as ParamValidateException, kept apart from the
			// missing-path case above.
			TestControllerInfoHandler_userId = String.valueOf( TestControllerInfoHandler_userId_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        String TestControllerInfoHandler_reserved;
        try {
			TestController TestControllerInfoHandler_test = (TestController) mHost;
			// Exceptions from info propagate to the framework unchanged, since the catch rethrows
			// the same object.
			TestControllerInfoHandler_reserved = TestControllerInfoHandler_test.info(TestControllerInfoHandler_userId );
        } catch (Throwable e) {
            throw e;
        }

		// The string returned by info is the ObjectView's output, with the flag set to true.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerInfoHandler_reserved);

        return view;
    }

}
