/*
 * Registers the single route of PageController: GET requests to / map to a
 * PageControllerIndexHandler bound to one shared PageController instance. The framework reads the
 * routes through getMappingMap and the host through getHost.
 */
package com.zalrorel.winkchat.module.webService.controller;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PageControllerAdapter extends MappingAdapter {

    private PageController mHost;

    private Map<Mapping, RequestHandler> mMappingMap;

    public PageControllerAdapter() {
        super();

        this.mHost = new PageController();
        // LinkedHashMap keeps the mappings in insertion order; here it holds exactly one entry.
        this.mMappingMap = new LinkedHashMap<>();

        Mapping mapping;
        Path path;
        Method method;
        Addition addition;

        mapping = new Mapping();
        path = new Path();
        path.addRule("/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        // The same Mapping object serves as the map key and is passed to the handler.
        mMappingMap.put(mapping, new PageControllerIndexHandler(mHost, mapping, addition, false));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected PageController getHost() {
        return mHost;
    }
}
