package com.zalrorel.winkchat.model.http.retrofit;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.model.beans.Authorization;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.HandlerPool;

import java.io.IOException;

import kotlin.Unit;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Watches the replies for a ban of the account or the device (a failed reply whose description
 * names a ban and whose result holds the ban) and shows the ban dialog once; the dialog's button
 * resets the flag with setFh(false) before logging out.
 */
public class CheckErrorUtil implements Interceptor {

    /**
     * True while the ban dialog is shown, so further replies don't open it again.
     */
    private static volatile boolean fh = false;

    public static void setFh(boolean fh) {
        CheckErrorUtil.fh = fh;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        MediaType contentType = response.body() == null ? null : response.body().contentType();
        if (fh || contentType == null || !"json".equals(contentType.subtype())) {
            return response;
        }
        try {
            JSONObject json = JSONObject.parseObject(response.peekBody(64 * 1024).string());
            String description = json == null ? null : json.getString("description");
            if (json != null && !json.getBooleanValue("ok") && description != null
                    && description.contains("BANNED") && json.getJSONObject("result") != null) {
                Authorization.DataBean ban = json.getJSONObject("result").toJavaObject(Authorization.DataBean.class);
                showBan(ban);
            }
        } catch (Exception e) {
            // A body that is not a JSON object is no ban reply.
        }
        return response;
    }

    private static synchronized void showBan(Authorization.DataBean ban) {
        if (fh) {
            return;
        }
        fh = true;
        HandlerPool.INSTANCE.post("default", () -> {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity instanceof FragmentActivity) {
                DialogUtilKtKt.showBeSealed((FragmentActivity) activity, ban);
            } else {
                fh = false;
            }
            return Unit.INSTANCE;
        });
    }
}
