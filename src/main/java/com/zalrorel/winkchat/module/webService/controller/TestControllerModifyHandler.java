/*
 * Collects three inputs for the host controller's modify method, a userId path segment and the sex
 * and age request parameters, and returns modify's string result as an ObjectView. Each input is
 * checked for presence and then converted, in the order userId, sex, age, so the first failing
 * input decides the error. Only age is parsed to a number; the other two are passed on as text.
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

public final class TestControllerModifyHandler extends MappingHandler {

    /**
     * Host controller, cast to TestController per request; a host of another type fails at that
     * cast with ClassCastException.
     */
    private Object mHost;

    public TestControllerModifyHandler(Object host, Mapping mapping, Addition addition, boolean checked) {
        super(host, mapping, addition, checked);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        Context TestControllerModifyHandler_context = (Context) request.getAttribute("android.context");
		
		String TestControllerModifyHandler_path = request.getPath();
		
		HttpMethod TestControllerModifyHandler_method = request.getMethod();

        Object TestControllerModifyHandler_object2 = request.getAttribute("http.message.converter");
        MessageConverter TestControllerModifyHandler_messageConverter =
                TestControllerModifyHandler_object2 != null && TestControllerModifyHandler_object2 instanceof MessageConverter
                ? (MessageConverter) TestControllerModifyHandler_object2 : null;
        MultipartRequest TestControllerModifyHandler_multipartRequest =
                request instanceof MultipartRequest ? (MultipartRequest) request : null;
        RequestBody TestControllerModifyHandler_body = TestControllerModifyHandler_method.allowBody() ? request.getBody() : null;

        // getPathVariable matches the path against this handler's mapping and returns
        // placeholder-to-segment pairs, so the userId key has to match the placeholder name in the
        // mapping's pattern.
        Map<String, String> TestControllerModifyHandler_variableMap = getPathVariable(TestControllerModifyHandler_path);
        // A missing key or an empty segment gives PathMissingException("userId"); this check runs
        // before any parameter is read.
        String TestControllerModifyHandler_userId_pre = (String)TestControllerModifyHandler_variableMap.get("userId");
		if ( StringUtils.isEmpty( TestControllerModifyHandler_userId_pre) ) {
			throw new com.yanzhenjie.andserver.error.PathMissingException("userId");
		}

		String TestControllerModifyHandler_userId;
        try {
			TestControllerModifyHandler_userId = String.valueOf( TestControllerModifyHandler_userId_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        // An absent or empty sex gives ParamMissingException("sex"); a request lacking both sex
        // and age reports only sex.
        String TestControllerModifyHandler_sex_pre = request.getParameter("sex");
		if ( StringUtils.isEmpty( TestControllerModifyHandler_sex_pre) ) {
			throw new com.yanzhenjie.andserver.error.ParamMissingException("sex");
		}

		String TestControllerModifyHandler_sex;
        try {
			TestControllerModifyHandler_sex = String.valueOf( TestControllerModifyHandler_sex_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        // Presence is checked before parsing, so "age=" counts as missing rather than as a badly
        // formed number.
        String TestControllerModifyHandler_age_pre = request.getParameter("age");
		if ( StringUtils.isEmpty( TestControllerModifyHandler_age_pre) ) {
			throw new com.yanzhenjie.andserver.error.ParamMissingException("age");
		}

		Integer TestControllerModifyHandler_age;
        try {
			// Integer.valueOf takes an optional sign and decimal digits: "25" gives 25 and "-3"
			// gives -3, while " 25", "2.5", "abc" or "3000000000" (beyond the int range) throw
			// NumberFormatException, which is rethrown as ParamValidateException.
			TestControllerModifyHandler_age = Integer.valueOf( TestControllerModifyHandler_age_pre );
        } catch (Throwable e) {
			throw new com.yanzhenjie.andserver.error.ParamValidateException(e);
        }

        String TestControllerModifyHandler_reserved;
        try {
			TestController TestControllerModifyHandler_test = (TestController) mHost;
			// Arguments go in the order userId, sex, age; userId and sex are both Strings, so
			// swapping them would still compile but would pass the wrong values.
			TestControllerModifyHandler_reserved = TestControllerModifyHandler_test.modify(TestControllerModifyHandler_userId, TestControllerModifyHandler_sex, TestControllerModifyHandler_age );
        } catch (Throwable e) {
            throw e;
        }

		// modify's string result becomes the ObjectView's output, with the flag set to true.
		View view = new com.yanzhenjie.andserver.framework.view.ObjectView( true , TestControllerModifyHandler_reserved);

        return view;
    }

}
