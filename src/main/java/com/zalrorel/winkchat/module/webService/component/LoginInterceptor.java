/*
 * Before a handler runs, checks whether its mapping's addition asks for login and then requires a
 * non-empty account cookie. The cookie's value itself is not checked.
 */
package com.zalrorel.winkchat.module.webService.component;

import com.yanzhenjie.andserver.error.BasicException;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.util.StatusCode;

/**
 * Routes whose addition says "login" need the "account" cookie that the login route sets; without
 * it the request is refused with 401.
 */
public class LoginInterceptor implements HandlerInterceptor {

    /**
     * Matched against the addition's string types ignoring case, so "Login" or "LOGIN" also
     * counts.
     */
    public static final String LOGIN_ATTRIBUTE = "login";

    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) {
        // Only a MappingHandler carries an addition; any other handler passes unchecked.
        if (handler instanceof MappingHandler && needLogin(((MappingHandler) handler).getAddition())) {
            String account = request.getCookieValue("account");
            // An empty cookie value is treated the same as a missing one.
            if (account == null || account.isEmpty()) {
                // AppExceptionResolver turns this into a 401 response with the failed JSON
                // envelope.
                throw new BasicException(StatusCode.SC_UNAUTHORIZED, "You are not logged in yet.");
            }
        }
        // False lets the request continue.
        return false;
    }

    private boolean needLogin(Addition addition) {
        // A null addition or a null type list means no login is needed.
        if (addition == null || addition.getStringType() == null) return false;
        for (String type : addition.getStringType()) {
            if (LOGIN_ATTRIBUTE.equalsIgnoreCase(type)) return true;
        }
        return false;
    }
}
