/*
 * Serves one mapped request by reading the required "name" parameter, passing it to the host
 * controller's include method and wrapping the returned string in an ObjectView for the framework
 * to write out. The constructor hands the routing data to MappingHandler and keeps the host, which
 * handle casts to TestController on every call.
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

public final class TestControllerIncludeHandler extends MappingHandler {

    /**
     * Host controller given at construction; it is stored as Object and cast to TestController
     * inside handle, so a host of any other type fails there with ClassCastException.
     */
    private Object mHost;

    public TestControllerIncludeHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context Controller2_context = (Context) request.getAttribute("android.context");
		
		String Controller2_path = request.getPath();
		
		HttpMethod Controller2_method = request.getMethod();

        Object Controller2_object2 = request.getAttribute("http.message.converter");
        MessageConverter Controller2_messageConverter =
                Controller2_object2 != null && Controller2_object2 instanceof MessageConverter
                ? (MessageConverter) Controller2_object2 : null;
        MultipartRequest Controller2_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        RequestBody Controller2_body = Controller2_method.allowBody() ? request.getBody() : null;

        Map<String, String> Controller2_variableMap = getPathVariable(Controller2_path);
        // StringUtils.isEmpty treats null and "" alike, so a request with no name parameter and
        // one with "name=" both end in ParamMissingException("name") before the controller is
        // reached.
        String Controller2_name_pre = request.getParameter("name");
		if ( StringUtils.isEmpty( Controller2_name_pre) ) {
			throw new com.yanzhenjie.andserver.error.ParamMissingException("name");
		}

		String Controller2_name;
        try {
			// Any failure while turning the raw value into the String argument is reported as
			// ParamValidateException, which keeps it apart from the missing-parameter case above.
			Controller2_name = String.valueOf( Controller2_name_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        String Controller2_reserved;
        try {
			TestController Controller2_test = (TestController) mHost;
			// Exceptions thrown by include reach the framework unchanged, because the catch block
			// rethrows the same object.
			Controller2_reserved = Controller2_test.include(Controller2_name );
        } catch (Throwable e) {
            throw e;
        }

		// The controller's string result becomes the output of an ObjectView with its flag set to
		// true.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , Controller2_reserved);

        return view;
    }

}
