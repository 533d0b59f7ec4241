package com.zalrorel.winkchat.model.http.retrofit;

import android.text.TextUtils;

import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.utils.LanguageManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's headers to every request: timestamp, app key, language, the user's token and the
 * sign of the request path.
 */
public class CheckHeaderUtil implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long timestamp = System.currentTimeMillis() / 1000;
        String token = UserManager.getInstance().getToken();
        Request.Builder builder = request.newBuilder()
                .header("timestamp", String.valueOf(timestamp))
                .header("appkey", "YOUR_APP_KEY")
                .header("Accept-Language", LanguageManager.INSTANCE.getAppCode())
                .header("sign", Sha1.getSecurityAppKey(request.url().encodedPath(), timestamp, "YOUR_SIGN_SECRET"));
        // A request that brings its own token (sign-up steps) keeps it.
        if (request.header("token") == null && !TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return chain.proceed(builder.build());
    }
}
