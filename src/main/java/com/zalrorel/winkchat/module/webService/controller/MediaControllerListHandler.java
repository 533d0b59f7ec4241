/*
 * Serves one route by calling list() on the MediaController it was built with and returning the
 * list in an ObjectView; nothing in the request is read.
 */
package com.zalrorel.winkchat.module.webService.controller;

import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.io.IOException;

/**
 * Lists the uploaded songs (MediaController.list); each listing tells the app a computer connected.
 */
public final class MediaControllerListHandler extends MappingHandler {

    /**
     * Kept as Object and cast to MediaController on each request, so a host of another type fails
     * with ClassCastException only when the route is first called.
     */
    private Object mHost;

    public MediaControllerListHandler(Object target, Mapping mapping, Addition addition, boolean cross) {
        super(target, mapping, addition, cross);
        this.mHost = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        java.util.List<com.zalrorel.winkchat.model.web.Mp3Info> returnValue = ((MediaController) mHost).list();
        return new ObjectView(true, returnValue);
    }
}
