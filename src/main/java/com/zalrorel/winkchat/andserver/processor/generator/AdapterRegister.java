/*
 * Holds the handler adapters for each website tag. When onRegister is called with a tag, it adds
 * every adapter stored under that tag to the given Register. Only the "default" tag has entries,
 * filled once in the constructor, so any other tag registers nothing.
 */
package com.zalrorel.winkchat.andserver.processor.generator;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import android.content.Context;

import com.zalrorel.winkchat.module.webService.controller.MediaControllerAdapter;
import com.zalrorel.winkchat.module.webService.controller.PageControllerAdapter;
import com.zalrorel.winkchat.module.webService.controller.TestControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter registration.
 * <p>
 * Adapters are kept in {@link #mMap} as a list per website tag.
 */
public final class AdapterRegister implements OnRegister {

    /**
     * Keyed by website tag; each list is built in the constructor and only read afterwards.
     */
    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<HandlerAdapter> adapterList = new ArrayList<>();
        adapterList.add(new PageControllerAdapter());
        adapterList.add(new TestControllerAdapter());
        adapterList.add(new MediaControllerAdapter());
        mMap.put("default", adapterList);
    }

    @Override
    public void onRegister(Context context, String tag, Register config) {
        // An unknown tag gives null and an empty list adds nothing; otherwise adapters reach
        // addAdapter in list order: page, test, media.
        List<HandlerAdapter> adapterList = mMap.get(tag);
        if (adapterList != null && !adapterList.isEmpty())
            for (HandlerAdapter adapter : adapterList)
                config.addAdapter(adapter);
    }
}
