/*
 * Splash screen that refreshes the app config and then opens the home screen. Without a cached
 * config, it builds the static config, fetches and stores the server config, and navigates once
 * the request completes, padded to about one second. With a cached config, it refreshes in the
 * background and navigates after a fixed second. Back presses are ignored while it shows.
 */
package com.zalrorel.winkchat.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.ConfigUtilKt;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

public class MainActivity extends BaseActivity {

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        getConfig();
    }

    private void getConfig() {
        // Built once and subscribed in either branch; subscribeOn(io) keeps the request off the
        // main thread.
        Observable<NetBean<Config.result>> observable = HttpExtendsKt.getIPost().rxGetConfig(0).subscribeOn(Schedulers.io());
        if (Config.getConfig() == null) {
            final long startTime = SystemClock.elapsedRealtime();
            // initStaticConfig runs on the subscribing thread, here the main thread, before the
            // request starts.
            Observable.create((ObservableOnSubscribe<Unit>) emitter -> {
                ConfigUtilKt.initStaticConfig();
                emitter.onNext(Unit.INSTANCE);
                emitter.onComplete();
            }).observeOn(Schedulers.io())
                    .flatMap(p -> observable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetResult<Config.result>(this) {
                        @Override
                        public void onSuccess(Config.result result) {
                            // Wraps the result in a Config marked ok before saving it as JSON.
                            Config bean = new Config();
                            bean.setOk("true");
                            bean.setResult(result);
                            Config.saveConfig(JSONObject.toJSONString(bean));
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Keeps the splash up for roughly a second: after 300 ms it waits 1000
                            // - 300 = 700 ms more, but from 900 ms on it leaves at once.
                            if (SystemClock.elapsedRealtime() - startTime >= 900) {
                                goToMainHome();
                            } else {
                                HandlerPool.INSTANCE.postDelayed(1000 - (SystemClock.elapsedRealtime() - startTime),
                                        () -> goToMainHome(), "goto");
                            }
                        }
                    });
        } else {
            // The cached config is already in place, so this refresh only saves the new response;
            // a failure is reported to the crash reporter and does not delay navigation.
            observable.observeOn(Schedulers.io())
                    .subscribe(new Consumer<NetBean<Config.result>>() {
                        @Override
                        public void accept(NetBean<Config.result> result) throws Exception {
                            Config.saveConfig(JSONObject.toJSONString(result));
                        }
                    }, e -> CrashReport.postCatchedException(e));
            // Navigation does not wait for the request to finish.
            HandlerPool.INSTANCE.postDelayed(1000, () -> goToMainHome(), "goto");
        }
    }

    private void goToMainHome() {
        Intent intent = new Intent(this, MainHomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A repeat launch delivered to this instance just closes it.
        super.onNewIntent(intent);
        finish();
    }

    private boolean isEquals(String actual, String expected) {
        // Null-safe: two nulls compare equal, while a null and a non-null do not.
        return actual == null ? expected == null : actual.equals(expected);
    }

    @Override
    protected void monDestroy() {
        super.monDestroy();
        // Dismisses any loading dialog still showing so it does not outlive the activity.
        DialogUtilKtKt.dismissLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void monBackPressed() {
        // Empty handler, so the back key does nothing on this screen.
        return;
    }

}
