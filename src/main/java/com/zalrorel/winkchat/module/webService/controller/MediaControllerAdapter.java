/*
 * Builds the route table once, in its constructor. Each path and HTTP method become a Mapping,
 * paired with the handler that calls the matching MediaController method. The framework reads the
 * table and the host back through getMappingMap and getHost.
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

/**
 * Registers the song upload routes of MediaController on one shared MediaController:
 * GET /media/list, GET /media/leave, GET /media/startUpload?name=, POST /media/upload (multipart
 * part "sound").
 */
public final class MediaControllerAdapter extends MappingAdapter {

    /**
     * One controller serves all four handlers, so any state it holds is shared between the routes.
     */
    private MediaController mHost;

    private Map<Mapping, RequestHandler> mMappingMap;

    public MediaControllerAdapter() {
        super();

        this.mHost = new MediaController();
        // A LinkedHashMap keeps the routes in the order they are registered.
        this.mMappingMap = new LinkedHashMap<>();

        // The mapping variable is reused, but each put receives a fresh Mapping from mapping(), so
        // no two routes share one.
        Mapping mapping = mapping("/media/list", "GET");
        mMappingMap.put(mapping, new MediaControllerListHandler(mHost, mapping, new Addition(), false));
        mapping = mapping("/media/leave", "GET");
        mMappingMap.put(mapping, new MediaControllerLeaveHandler(mHost, mapping, new Addition(), false));
        mapping = mapping("/media/startUpload", "GET");
        mMappingMap.put(mapping, new MediaControllerStartUploadHandler(mHost, mapping, new Addition(), false));
        mapping = mapping("/media/upload", "POST");
        // Upload is the only POST route; the other three answer GET.
        mMappingMap.put(mapping, new MediaControllerUploadHandler(mHost, mapping, new Addition(), false));
    }

    /**
     * Builds a Mapping with exactly one path rule and one method rule; ("/media/upload", "POST")
     * matches only POST requests to that path.
     */
    private static Mapping mapping(String pathRule, String methodRule) {
        Mapping mapping = new Mapping();
        Path path = new Path();
        path.addRule(pathRule);
        mapping.setPath(path);
        Method method = new Method();
        method.addRule(methodRule);
        mapping.setMethod(method);
        return mapping;
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        // Returns the same map built in the constructor on every call.
        return mMappingMap;
    }

    @Override
    protected Object getHost() {
        return mHost;
    }
}
