/*
 * Requires two request parameters, account and then password, and calls the host controller's
 * login with both plus the request and response themselves, returning login's string result as an
 * ObjectView. Passing the request and response gives login access to the whole exchange, not only
 * the two checked values. The checks run in a fixed order, so a request that lacks both parameters
 * reports only the account as missing.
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

public final class TestControllerLoginHandler extends MappingHandler {

    /**
     * Host controller, cast to TestController on each call; a host of another type fails there
     * with ClassCastException.
     */
    private Object mHost;

    public TestControllerLoginHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerLoginHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerLoginHandler_path = request.getPath();
		
		HttpMethod TestControllerLoginHandler_method = request.getMethod();

        Object TestControllerLoginHandler_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerLoginHandler_messageConverter =
                TestControllerLoginHandler_object2 != null && TestControllerLoginHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerLoginHandler_object2 : null;
        MultipartRequest TestControllerLoginHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        RequestBody TestControllerLoginHandler_body = TestControllerLoginHandler_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerLoginHandler_variableMap = getPathVariable(TestControllerLoginHandler_path);
        // StringUtils.isEmpty rejects both null and "", so an absent account and "account=" both
        // give ParamMissingException("account").
        String TestControllerLoginHandler_account_pre = request.getParameter("account");
		if ( StringUtils.isEmpty( TestControllerLoginHandler_account_pre) ) {
			throw new com.yanzhenjie.andserver.error.ParamMissingException("account");
		}

		String TestControllerLoginHandler_account;
        try {
			// A failure while producing the String argument becomes ParamValidateException,
			// separate from the missing-value case.
			TestControllerLoginHandler_account = String.valueOf( TestControllerLoginHandler_account_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        // Checked only after account has passed, so the exception always names the first missing
        // key in this order.
        String TestControllerLoginHandler_password_pre = request.getParameter("password");
		if ( StringUtils.isEmpty( TestControllerLoginHandler_password_pre) ) {
			throw new com.yanzhenjie.andserver.error.ParamMissingException("password");
		}

		String TestControllerLoginHandler_password;
        try {
			// Wrapped the same way as account, so a conversion problem never surfaces as a missing
			// parameter.
			TestControllerLoginHandler_password = String.valueOf( TestControllerLoginHandler_password_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        String TestControllerLoginHandler_reserved;
        try {
			TestController TestControllerLoginHandler_test = (TestController) mHost;
			// Arguments go in the order request, response, account, password; both credentials are
			// Strings, so swapping them would still compile but would mix the values up.
			TestControllerLoginHandler_reserved = TestControllerLoginHandler_test.login( request,  response, TestControllerLoginHandler_account, TestControllerLoginHandler_password );
        } catch (Throwable e) {
            throw e;
        }

		// login's string result becomes the ObjectView's output.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerLoginHandler_reserved);

        return view;
    }

}
