/*
 * Holds an ordered list of request interceptors per website tag and adds each one to the Register
 * when onRegister runs for that tag. The constructor fills only "default", with the logger placed
 * before the login interceptor.
 */
package com.zalrorel.winkchat.andserver.processor.generator;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import android.content.Context;

import com.zalrorel.winkchat.module.webService.component.LoggerInterceptor;
import com.zalrorel.winkchat.module.webService.component.LoginInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The interceptor register.
 * <p>
 * Interceptors are kept in {@link #mMap} as a list per website tag.
 */
public final class InterceptorRegister implements OnRegister {

    private Map<String, List<HandlerInterceptor>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<HandlerInterceptor> interceptorList = new ArrayList<>();
        // Added first, so it is handed to the Register ahead of LoginInterceptor.
        interceptorList.add(new LoggerInterceptor());
        interceptorList.add(new LoginInterceptor());
        mMap.put("default", interceptorList);
    }

    @Override
    public void onRegister(Context context, String tag, Register config) {
        List<HandlerInterceptor> interceptorList = mMap.get(tag);
        // A missing tag or an empty list registers no interceptors.
        if (interceptorList != null && !interceptorList.isEmpty())
            for (HandlerInterceptor interceptor : interceptorList)
                config.addInterceptor(interceptor);
    }
}
