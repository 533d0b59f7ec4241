/*
 * Maps a website tag to a WebConfig. On registration, that config fills a fresh Delegate, and the
 * Delegate's websites and multipart setting are then copied into the Register. Only "default" is
 * mapped, to AppConfig; other tags leave the Register unchanged.
 */
package com.zalrorel.winkchat.andserver.processor.generator;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import android.content.Context;

import com.zalrorel.winkchat.module.webService.component.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AndServer configuration register; applies the websites and multipart settings of a config.
 * <p>
 * Register your config with {@link #mMap}: {@code mMap.put("your website tag", new CustomConfig())}.
 */
public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String tag, Register config) {
        WebConfig webConfig = mMap.get(tag);
        if (webConfig != null) {
            // A new Delegate per call keeps the websites of one registration out of the next;
            // onConfig must run before the Delegate is read.
            Delegate delegate = Delegate.newInstance();
            webConfig.onConfig(context, delegate);

            List<Website> websiteList = delegate.getWebsites();
            if (!CollectionUtils.isEmpty(websiteList))
                for (Website website : websiteList)
                    config.addAdapter(website);
            // Multipart is set whenever a config exists for the tag, even if that config supplied
            // no websites.
            config.setMultipart(delegate.getMultipart());
        }
    }
}
