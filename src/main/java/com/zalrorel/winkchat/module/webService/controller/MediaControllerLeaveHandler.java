/*
 * Handles GET /media/leave by calling leave on the shared MediaController and returning its
 * boolean result as the response.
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
 * The page on the computer was left (MediaController.leave).
 */
public final class MediaControllerLeaveHandler extends MappingHandler {

    private Object mHost;

    public MediaControllerLeaveHandler(Object target, Mapping mapping, Addition addition, boolean cross) {
        super(target, mapping, addition, cross);
        // The target is kept as Object and cast on each request, so it must be a MediaController
        // or handle throws ClassCastException.
        this.mHost = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        boolean returnValue = ((MediaController) mHost).leave();
        // The result is wrapped in an ObjectView, with true as its first argument, and the
        // framework builds the response from that view.
        return new ObjectView(true, returnValue);
    }
}
