/*
 * Requires a non-empty "name" request parameter and passes it to the host controller's postMustKey
 * method, whose string result is wrapped in an ObjectView. A request without the key is rejected
 * with ParamMissingException before the controller runs, so postMustKey only ever sees a non-empty
 * name. The host is kept from construction and cast to TestController on every call.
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

public final class TestControllerPostMustKeyHandler extends MappingHandler {

    /**
     * Host controller stored as Object; the per-call cast to TestController fails with
     * ClassCastException for any other host type.
     */
    private Object mHost;

    public TestControllerPostMustKeyHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerPostMustKeyHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerPostMustKeyHandler_path = request.getPath();
		
		HttpMethod TestControllerPostMustKeyHandler_method = request.getMethod();

        Object TestControllerPostMustKeyHandler_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerPostMustKeyHandler_messageConverter =
                TestControllerPostMustKeyHandler_object2 != null && TestControllerPostMustKeyHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerPostMustKeyHandler_object2 : null;
        MultipartRequest TestControllerPostMustKeyHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        RequestBody TestControllerPostMustKeyHandler_body = TestControllerPostMustKeyHandler_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerPostMustKeyHandler_variableMap = getPathVariable(TestControllerPostMustKeyHandler_path);
        // StringUtils.isEmpty treats null and "" alike, so both a request without the key and one
        // sending "name=" end in ParamMissingException("name").
        String TestControllerPostMustKeyHandler_name_pre = request.getParameter("name");
		if ( StringUtils.isEmpty( TestControllerPostMustKeyHandler_name_pre) ) {
			throw new com.yanzhenjie.andserver.error.ParamMissingException("name");
		}

		String TestControllerPostMustKeyHandler_name;
        try {
			// A failure while producing the String argument is reported as ParamValidateException,
			// which keeps it apart from the missing-key case.
			TestControllerPostMustKeyHandler_name = String.valueOf( TestControllerPostMustKeyHandler_name_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        String TestControllerPostMustKeyHandler_reserved;
        try {
			TestController TestControllerPostMustKeyHandler_test = (TestController) mHost;
			// Exceptions from postMustKey propagate to the framework unchanged, since the catch
			// rethrows the same object.
			TestControllerPostMustKeyHandler_reserved = TestControllerPostMustKeyHandler_test.postMustKey(TestControllerPostMustKeyHandler_name );
        } catch (Throwable e) {
            throw e;
        }

		// postMustKey's string result becomes the ObjectView's output.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerPostMustKeyHandler_reserved);

        return view;
    }

}
