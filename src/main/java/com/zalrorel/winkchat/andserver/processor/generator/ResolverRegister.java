/*
 * Chooses the exception resolver for a website tag and sets it on the Register; only "default" has
 * one, an AppExceptionResolver created once per register instance.
 */
package com.zalrorel.winkchat.andserver.processor.generator;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import android.content.Context;

import com.zalrorel.winkchat.module.webService.component.AppExceptionResolver;
import com.yanzhenjie.andserver.framework.ExceptionResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception resolver.
 * <p>
 * Register your ExceptionResolver with {@link #mMap}: {@code mMap.put("your website tag", new CustomResolver())}.
 */
public final class ResolverRegister implements OnRegister {

    private Map<String, ExceptionResolver> mMap = new HashMap<>();

    public ResolverRegister() {
        mMap.put("default", new AppExceptionResolver());
    }

    @Override
    public void onRegister(Context context, String tag, Register config) {
        ExceptionResolver resolver = mMap.get(tag);
        // For any other tag the lookup is null and setResolver is not called, so the Register
        // keeps whatever resolver it had.
        if (resolver != null)
            config.setResolver(resolver);
    }
}
