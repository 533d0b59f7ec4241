/*
 * Application entry point that sets process-wide defaults. A static block installs the
 * pull-to-refresh header factory when the class loads. onCreate forwards to the
 * SampleApplicationLike delegate and then starts the Facebook SDK. getResources swaps in a
 * language-aware Resources wrapper, and logCompletedRegistrationEvent lets callers report sign-ups
 * to Facebook app events.
 */
package com.zalrorel.winkchat.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.view.iwidget.MyCustomHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

public class BaseApplication extends MultiDexApplication {

    /**
     * Delegate built around this application; its onCreate runs right after super.onCreate.
     */
    SampleApplicationLike like = new SampleApplicationLike(this);

    static {
        // Runs once when the class is loaded, so every SmartRefreshLayout that sets no header of
        // its own gets a new MyCustomHeader for its context.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {
                MyCustomHeader myCustomHeader = new MyCustomHeader(context);
                return myCustomHeader;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        like.onCreate();

        WebView.setWebContentsDebuggingEnabled(false);

        // Auto-init is off so the SDK starts only through the explicit sdkInitialize call below,
        // and activateApp follows that call because event logging needs an initialised SDK.
        FacebookSdk.setAutoInitEnabled(false);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);


        // If you want to see the messages logged by the Facebook SDK in LogCat
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);


    }

    /**
     * Logs the standard completed-registration event with the given registration method as its
     * only parameter.
     */
    public void logCompletedRegistrationEvent(String registeMethod) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registeMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    private Resources resources = null;

    @Override
    public Resources getResources() {
        // Created lazily on first request and cached, so every later call returns the same
        // LanguageResources wrapping the base resources.
        if (resources == null) {
            resources = new LanguageManager.LanguageResources(super.getResources());
        }
        return resources;
    }
}
