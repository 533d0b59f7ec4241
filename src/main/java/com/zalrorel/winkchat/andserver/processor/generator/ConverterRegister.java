/*
 * Picks the message converter for a website tag and sets it on the Register; only "default" is
 * mapped, to AppMessageConverter.
 */
package com.zalrorel.winkchat.andserver.processor.generator;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import android.content.Context;

import com.zalrorel.winkchat.module.webService.component.AppMessageConverter;
import com.yanzhenjie.andserver.framework.MessageConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Body converter.
 * <p>
 * Register your MessageConverter with {@link #mMap}: {@code mMap.put("your website tag", new CustomConverter())}.
 */
public final class ConverterRegister implements OnRegister {

    /**
     * One converter per tag, since setConverter takes a single value.
     */
    private Map<String, MessageConverter> mMap = new HashMap<>();

    public ConverterRegister() {
        mMap.put("default", new AppMessageConverter());
    }

    @Override
    public void onRegister(Context context, String tag, Register config) {
        MessageConverter converter = mMap.get(tag);
        // Tags without an entry leave the Register's converter untouched rather than setting null.
        if (converter != null)
            config.setConverter(converter);
    }
}
