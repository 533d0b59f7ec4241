/*
 * Serves one route: it reads the "name" request parameter, passes it to startUpload on the
 * MediaController host, and returns the boolean result in an ObjectView.
 */
package com.zalrorel.winkchat.module.webService.controller;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.io.IOException;

/**
 * An upload is starting on the computer (MediaController.startUpload with the required "name"
 * parameter, the file's name).
 */
public final class MediaControllerStartUploadHandler extends MappingHandler {

    private Object mHost;

    public MediaControllerStartUploadHandler(Object target, Mapping mapping, Addition addition, boolean cross) {
        super(target, mapping, addition, cross);
        this.mHost = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        String name = request.getParameter("name");
        // Both a missing parameter and an empty string throw ParamMissingException before the host
        // is called; a name made only of spaces still passes.
        if (name == null || name.isEmpty()) {
            throw new ParamMissingException("name");
        }
        // The boolean is wrapped as it is, so false still reaches the client as a normal reply,
        // not as an error.
        boolean returnValue = ((MediaController) mHost).startUpload(name);
        return new ObjectView(true, returnValue);
    }
}
