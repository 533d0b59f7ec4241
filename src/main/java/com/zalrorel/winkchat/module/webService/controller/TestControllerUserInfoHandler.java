/*
 * Reads the "account" cookie, rejects the request when it is absent or empty, and passes the value
 * to the host controller's userInfo method, whose UserInfo result is wrapped in an ObjectView.
 * Unlike the parameter-based handlers, there is no conversion step: the cookie's text goes to the
 * controller exactly as it was read. The host is kept from construction and cast to TestController
 * on every call.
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

public final class TestControllerUserInfoHandler extends MappingHandler {

    /**
     * Host controller stored as Object; a host that is not a TestController fails at the per-call
     * cast with ClassCastException.
     */
    private Object mHost;

    public TestControllerUserInfoHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerUserInfoHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerUserInfoHandler_path = request.getPath();
		
		HttpMethod TestControllerUserInfoHandler_method = request.getMethod();

        Object TestControllerUserInfoHandler_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerUserInfoHandler_messageConverter =
                TestControllerUserInfoHandler_object2 != null && TestControllerUserInfoHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerUserInfoHandler_object2 : null;
        MultipartRequest TestControllerUserInfoHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        RequestBody TestControllerUserInfoHandler_body = TestControllerUserInfoHandler_method.allowBody() ? request.getBody() : null;

        Map<String, String> TestControllerUserInfoHandler_variableMap = getPathVariable(TestControllerUserInfoHandler_path);
        // The value comes from the request's cookies, not its parameters, so an "account" query
        // parameter does not satisfy this check.
        String TestControllerUserInfoHandler_account_pre = request.getCookieValue("account");
		// Both a missing cookie and an empty value give CookieMissingException("account") before
		// the controller runs.
		if ( StringUtils.isEmpty( TestControllerUserInfoHandler_account_pre) ) {
			throw new com.yanzhenjie.andserver.error.CookieMissingException("account");
		}

        com.zalrorel.winkchat.model.web.UserInfo TestControllerUserInfoHandler_reserved;
        try {
			TestController TestControllerUserInfoHandler_test = (TestController) mHost;
			// The checked cookie value is passed straight in. Exceptions from userInfo reach the
			// framework unchanged, since the catch rethrows the same object.
			TestControllerUserInfoHandler_reserved = TestControllerUserInfoHandler_test.userInfo(TestControllerUserInfoHandler_account_pre );
        } catch (Throwable e) {
            throw e;
        }

		// The returned UserInfo object becomes the ObjectView's output; turning it into bytes is
		// left to the framework.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerUserInfoHandler_reserved);

        return view;
    }

}
