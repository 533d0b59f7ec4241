/*
 * Builds the route table for TestController in the constructor. The private mapping() helper
 * builds a Mapping for each path rule and its HTTP methods, and each Mapping is stored with the
 * handler that calls the matching method. The framework reads the table through getMappingMap()
 * and the host through getHost(). Only the userInfo route gets the Addition that carries
 * LoginInterceptor.LOGIN_ATTRIBUTE; every other route gets an empty one.
 */
package com.zalrorel.winkchat.module.webService.controller;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;
import com.zalrorel.winkchat.module.webService.component.LoginInterceptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers the routes of TestController under /user, each on its handler, on one shared
 * TestController. /user/userInfo needs the login cookie (LoginInterceptor).
 */
public final class TestControllerAdapter extends MappingAdapter {

    /**
     * Set once in the constructor, handed to every handler and returned by getHost().
     */
    private TestController mHost;

    /**
     * A LinkedHashMap, so iterating the table follows the order of the put calls below.
     */
    private Map<Mapping, RequestHandler> mMappingMap;

    public TestControllerAdapter() {
        super();

        this.mHost = new TestController();
        this.mMappingMap = new LinkedHashMap<>();

        // These two Addition objects are shared by reference: none goes to twelve handlers and
        // login to one. Changing either after construction would change every route that holds it.
        Addition none = new Addition();
        Addition login = new Addition();
        login.setStringType(new String[]{LoginInterceptor.LOGIN_ATTRIBUTE});

        // The mapping variable is reassigned for each route, but every call builds a new Mapping,
        // so each handler keeps its own Mapping object.
        Mapping mapping = mapping("/user/consume", "POST");
        mMappingMap.put(mapping, new TestControllerConsumeHandler(mHost, mapping, none, false));
        mapping = mapping("/user/exclude", "GET");
        mMappingMap.put(mapping, new TestControllerExcludeHandler(mHost, mapping, none, false));
        mapping = mapping("/user/getMustKey", "GET");
        mMappingMap.put(mapping, new TestControllerGetMustKeyHandler(mHost, mapping, none, false));
        mapping = mapping("/user/include", "GET");
        mMappingMap.put(mapping, new TestControllerIncludeHandler(mHost, mapping, none, false));
        // The braces mark a path variable slot, so one rule matches any userId segment, for
        // example /user/info/42.
        mapping = mapping("/user/info/{userId}", "GET");
        mMappingMap.put(mapping, new TestControllerInfoHandler(mHost, mapping, none, false));
        mapping = mapping("/user/json", "POST");
        mMappingMap.put(mapping, new TestControllerJsonBodyHandler(mHost, mapping, none, false));
        mapping = mapping("/user/jsonArray", "POST");
        mMappingMap.put(mapping, new TestControllerJsonBodyListHandler(mHost, mapping, none, false));
        mapping = mapping("/user/login", "POST");
        mMappingMap.put(mapping, new TestControllerLoginHandler(mHost, mapping, none, false));
        // Two method rules on one Mapping, so the same handler answers both PUT and POST on this
        // path.
        mapping = mapping("/user/modify/{userId}", "PUT", "POST");
        mMappingMap.put(mapping, new TestControllerModifyHandler(mHost, mapping, none, false));
        mapping = mapping("/user/noName", "GET");
        mMappingMap.put(mapping, new TestControllerNoNameHandler(mHost, mapping, none, false));
        mapping = mapping("/user/postMustKey", "POST");
        mMappingMap.put(mapping, new TestControllerPostMustKeyHandler(mHost, mapping, none, false));
        mapping = mapping("/user/produce", "GET");
        mMappingMap.put(mapping, new TestControllerProduceHandler(mHost, mapping, none, false));
        mapping = mapping("/user/userInfo", "GET");
        mMappingMap.put(mapping, new TestControllerUserInfoHandler(mHost, mapping, login, false));
    }

    /**
     * Builds a Mapping from one path rule and any number of HTTP method names. For example,
     * mapping("/user/modify/{userId}", "PUT", "POST") gives a Path with one rule and a Method with
     * two. With no method names, the Method is left with no rules.
     */
    private static Mapping mapping(String pathRule, String... methods) {
        Mapping mapping = new Mapping();
        Path path = new Path();
        path.addRule(pathRule);
        mapping.setPath(path);
        Method method = new Method();
        for (String rule : methods) {
            method.addRule(rule);
        }
        mapping.setMethod(method);
        return mapping;
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected TestController getHost() {
        return mHost;
    }
}
