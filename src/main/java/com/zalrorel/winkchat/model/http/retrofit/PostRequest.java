/*
 * Wraps the Retrofit HTTP layer. getPostRequest lazily builds one shared OkHttp client and
 * Retrofit proxy, and the static helpers enqueue calls through HttpExtendsKt.getIPost() and pass
 * the results back to callers. Most helpers wrap the caller's onCallbackListener in an LtCallBack
 * tagged with a ResponseType.type, so one listener can tell which call finished. The others take a
 * raw Retrofit Callback or drop the outcome. The proxy and the client live in static fields, so
 * clearRequest makes the next getPostRequest rebuild both, and a listener that keeps the default
 * onError falls back to onError here.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zalrorel.winkchat.BuildConfig;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.constant.Urls;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.OffMessageCountBean;
import com.zalrorel.winkchat.model.beans.RCallback;
import com.zalrorel.winkchat.model.beans.UserFull;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.TestUtil;
import com.zalrorel.winkchat.utils.ThreadPool;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.zalrorel.winkchat.view.toast.IToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PostRequest {
    private final static String TAG = "OkHttp";
    private static IPostRequest request;
    /**
     * Counts androidid resends after a failure. It is shared by every androidid call and nothing
     * in this class resets it, so while it stays unreset at most three resends happen in total.
     */
    static int retryNumAndroidId = 0;

    /**
     * Always closes the loading dialog, but shows the busy-service toast only for timeouts or
     * interrupted I/O. For example, OkHttp's SocketTimeoutException is an InterruptedIOException
     * and shows the toast, while an UnknownHostException only closes the dialog.
     */
    public static void onError(ResponseType.type type, Throwable e) {
        DialogUtilKtKt.dismissLoading();
        if (e instanceof TimeoutException || e instanceof InterruptedIOException) {
            IToast.show(SampleApplicationLike.getApp(), SampleApplicationLike.getApp().getString(R.string.Error_ServiceBusy));
        }
    }

    /**
     * Dropping the cached proxy makes the next getPostRequest build a new OkHttpClient and
     * Retrofit instance, which also replaces the static client.
     */
    public static void clearRequest() {
        request = null;
    }

    /**
     * Returns the cached proxy, building it on the first call. The proxy is stored before
     * background pre-initialisation starts, so callers can use it while preInit is still running.
     */
    @Deprecated
    public static IPostRequest getPostRequest() {

        if (request == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp runs application interceptors in the order they are added on the way out and
            // in reverse on the way back, so this order decides which interceptors see retries and
            // changed timeouts.
            builder.addInterceptor(new CheckHeaderUtil());
            builder.addInterceptor(new LoggingInterceptor());
            builder.addInterceptor(new CheckErrorUtil());
            builder.addInterceptor(new DynamicTimeoutInterceptor("v1/upload/uploadVideo"));
            builder.addInterceptor(new RetryInterceptor());
            // These 30-second limits are the defaults for every call; DynamicTimeoutInterceptor is
            // given only the video upload path.
            builder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
            // Keeps up to five idle connections alive for 5 * 60 = 300 seconds each.
            builder.connectionPool(new ConnectionPool(5, 5 * 60, TimeUnit.SECONDS));
            // Async calls run on the app's cached thread pool instead of OkHttp's own executor.
            builder.dispatcher(new Dispatcher(ThreadPool.INSTANCE.getCacheThreadExecutor()));
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2));
            // TLS setup from the certificate store bundled in the assets
            try {
                // The store is read from an asset using the default keystore type. Any failure in
                // this block is only printed, which leaves the builder with OkHttp's default TLS
                // settings and hostname verifier.
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(SampleApplicationLike.getApp().getAssets().open("keys/2213878_service.example.pfx"),
                        "KEYSTORE_PASSWORD".toCharArray());
                SSLSocketFactoryImp factoryImp = new SSLSocketFactoryImp(keyStore);
                builder.sslSocketFactory(factoryImp.getSSLContext().getSocketFactory(), factoryImp.getTrustManager())
                        .hostnameVerifier((hostname, session) -> {
                            if (TextUtils.isEmpty(hostname)) {
                                return false;
                            }
                            return hostname.equalsIgnoreCase(URI.create("https://service.example/").getHost());
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The built client is also published through the static client field for code that
            // needs it directly.
            client = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Urls.HTTP_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .setHandlerUrlListener((url, method) -> {
                        if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("/v1/")) {
                            return url;
                        } else if (url.startsWith("v1/")) {
                            return "/" + url;
                        } else if (url.startsWith("/")) {
                            return "/v1" + url;
                        } else {
                            return "/v1/" + url;
                        }
                    })
                    .setMethodDelimiter("_")
                    .build();
            request = retrofit.create(IPostRequest.class);
            // Pre-initialisation runs on the cached pool rather than the calling thread, printTime
            // measures how long it takes, and the two log lines mark its start and end.
            ThreadPool.INSTANCE.submitToCacheThreadPool(() -> {
                TestUtil.INSTANCE.printTime("preInitRetrofit", () -> {
                    LogUtil.e("preInitRetrofit", "开始预加载网络接口");
                    retrofit.preInit(IPostRequest.class);
                    return Unit.INSTANCE;
                });
                LogUtil.e("preInitRetrofit", "完成预加载网络接口");
                return Unit.INSTANCE;
            });
        }
        return request;
    }

    private static void ssl(OkHttpClient.Builder builder) {
        BuildConfig.ssl(builder);
    }

    public static OkHttpClient client;

    /**
     * Compresses the bitmap to JPEG at quality 80 and uploads it as the multipart field photo,
     * named "shotscreen" plus the current epoch milliseconds plus ".jpg". The result comes back
     * tagged UPLOAD_SHOT. An IOException is only printed, and the listener then hears nothing.
     */
    public static void uploadPhoto(Bitmap bitmap, int user_id, final onCallbackListener listener) {
        ByteArrayOutputStream baos = null;

        RequestBody imageBody = null;
        try {
            baos = new ByteArrayOutputStream();

            // imageBody is filled only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)) {
                baos.flush();
                imageBody = RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray());
            }
            MultipartBody.Part part = MultipartBody.Part.createFormData("photo", "shotscreen" + new Date().getTime() + ".jpg", imageBody);
            HttpExtendsKt.getIPost().uploadPhoto(part, 0).enqueue(new LtCallBack<>(ResponseType.type.UPLOAD_SHOT, listener));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect; the try exists only because close
                // declares IOException.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same flow as uploadPhoto, but at full JPEG quality 100 and tagged UPLOAD_BITMAP, so
     * listeners can tell the two uploads apart.
     */
    public static void uploadBitmap(Bitmap bitmap, final onCallbackListener listener) {
        ByteArrayOutputStream baos = null;

        RequestBody imageBody = null;
        try {
            baos = new ByteArrayOutputStream();

            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
                baos.flush();
                imageBody = RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray());
            }
            MultipartBody.Part part = MultipartBody.Part.createFormData("photo", "shotscreen" + new Date().getTime() + ".jpg", imageBody);
            HttpExtendsKt.getIPost().uploadPhoto(part, 0).enqueue(new LtCallBack<>(ResponseType.type.UPLOAD_BITMAP, listener));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void getUserInfo(String user_id, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().getUserInfo(user_id).enqueue(new LtCallBack<>(ResponseType.type.GET_USER_INFO, listener));
    }

    /**
     * Unlike getUserInfo, the caller's Callback receives the raw Retrofit result with no
     * response-type tag.
     */
    public static void getUserFull(String user_id, Callback<UserFull> callback) {
        HttpExtendsKt.getIPost().getUserFull(user_id).enqueue(callback);

    }

    /**
     * Fire-and-forget: both outcomes are ignored, so callers learn nothing of success or failure.
     */
    public static void cancelBlock(String user_id) {
        HttpExtendsKt.getIPost().cancelBlock(user_id).enqueue(new Callback<BaseBean<String>>() {
            @Override
            public void onResponse(Call<BaseBean<String>> call, Response<BaseBean<String>> response) {
            }

            @Override
            public void onFailure(Call<BaseBean<String>> call, Throwable t) {
            }
        });

    }

    public static void report(String content, int report_type, String covers_hashes, Long freeze_message_id, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().report(content, report_type, covers_hashes, freeze_message_id).enqueue(new LtCallBack<>(ResponseType.type.HELP_REPORT, listener));
    }

    public static void reportScreenshot(String type, long chat_id, long to_user_id, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().reportScreenshot(chat_id, to_user_id).enqueue(new LtCallBack<>(ResponseType.type.REPORT_SCREEN_SHOT, listener));

    }

    /**
     * Sends the same request as the listener overload, but drops both outcomes.
     */
    public static void reportScreenshot(String type, long chat_id, long to_user_id) {
        HttpExtendsKt.getIPost().reportScreenshot(chat_id, to_user_id).enqueue(new Callback<BaseBean<Boolean>>() {
            @Override
            public void onResponse(Call<BaseBean<Boolean>> call, Response<BaseBean<Boolean>> response) {

            }

            @Override
            public void onFailure(Call<BaseBean<Boolean>> call, Throwable t) {

            }
        });

    }


    public static void getOrderInfoByAliPay(String good_id, int good_quantity, boolean use_coupon, int type, String platform, String user_id, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().getOrderInfoByAliPay(good_id, good_quantity, use_coupon, type, platform, user_id).enqueue(new LtCallBack<>(ResponseType.type.GET_ORDER_INFO_BY_ALI_PAY, listener));
    }

    public static void getOrderInfoByWxPay(String good_id, int good_quantity, String platform, String user_id, int type, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().getOrderInfoByWxPay(good_id, good_quantity, platform, user_id, type).enqueue(new LtCallBack<>(ResponseType.type.GET_ORDER_INFO_BY_WX_PAY, listener));

    }

    public static void checkOrderByWxPay(String order, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().checkOrderByWxPay(order).enqueue(new LtCallBack<>(ResponseType.type.CHECK_ORDER_BY_WX_PAY, listener));
    }

    /**
     * Sends the stored C.WALLET_TOKEN along with the account. The result is tagged
     * GET_ORDER_INFO_BY_ALI_PAY, the same type getOrderInfoByAliPay uses.
     */
    public static void unBindAliPay(String account, onCallbackListener listener) {
        HttpExtendsKt.getIPost().unBindAliPay(account, C.WALLET_TOKEN).enqueue(new LtCallBack<>(ResponseType.type.GET_ORDER_INFO_BY_ALI_PAY, listener));
    }

    public static void checkOrderByAliPay(String order, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().checkOrderByAliPay(order).enqueue(new LtCallBack<>(ResponseType.type.CHECK_ORDER_BY_ALI_PAY, listener));
    }

    /**
     * With a null listener the response is dropped before the coin update, so the cached balance
     * changes only when a listener is given.
     */
    public static void getCoin(final onCallbackListener listener) {
        HttpExtendsKt.getIPost().getCoin().enqueue(new Callback<BaseBean<String>>() {
            @Override
            public void onResponse(Call<BaseBean<String>> call, Response<BaseBean<String>> response) {
                if (listener == null) {
                    return;
                } else {
                    // The listener sees the body before the cached user's coin is updated. Its
                    // code is null here, not the empty string androidid passes.
                    listener.onResponse(ResponseType.type.GET_COIN, null, response.body());
                    Log.d(TAG, "onResponse: " + response.body());
                    // The balance is copied only when the body, its result and the cached user
                    // info are all non-null. For example, a result "120" becomes the cached user's
                    // coin "120".
                    if (response.body() != null && response.body().getResult() != null) {
                        //已有余额或新加余额
                        if (UserManager.getInstance().getUserInfo() != null) {
                            UserManager.getInstance().getUserInfo().coin = response.body().getResult();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseBean<String>> call, Throwable t) {
                if (listener == null) {
                    return;
                } else {
                    // Failures are reported with the DEFAULT type, not GET_COIN.
                    listener.onError(ResponseType.type.DEFAULT, t, "");
                }
            }
        });
    }

    /**
     * Both outcomes are ignored; the flags are sent and nothing is reported back.
     */
    public static void setNotify(int user_id, int np_flag, int gn_flag) {
        HttpExtendsKt.getIPost().setNotify(user_id, np_flag, gn_flag).enqueue(new Callback<BaseBean<String>>() {
            @Override
            public void onResponse(Call<BaseBean<String>> call, Response<BaseBean<String>> response) {

            }

            @Override
            public void onFailure(Call<BaseBean<String>> call, Throwable t) {

            }
        });
    }

    public static void forgotPassword2(String account, String password, String hash, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().forgotPassword2(account, password, hash).enqueue(new LtCallBack<>(ResponseType.type.FORGOT_PASSWORD2, listener));
    }

    /**
     * A status of 1 sends a dislike and 2 sends a like. Any other value sends nothing, and the
     * callback is never called.
     */
    public static void meetLike(final String user_id, int status, Callback<BaseBean<Boolean>> callback) {
        if (status == 1) {
            HttpExtendsKt.getIPost().meetDisLike(user_id).enqueue(callback);
        } else if (status == 2) {
            HttpExtendsKt.getIPost().meetLike(user_id).enqueue(callback);
        }

    }

    public static void resetMeet(Callback<BaseBean<Boolean>> callback) {
        HttpExtendsKt.getIPost().resetMeet().enqueue(callback);
    }

    public static void checkGooglePay(String order_id, String purchaseToken, String product_id, int products_skuid, String package_name, String payment_time, String payment_id, final onCallbackListener listener) {
        // The app's own package name is sent first, separately from the package_name argument.
        HttpExtendsKt.getIPost().checkGooglePay(SampleApplicationLike.getApp().getPackageName(), order_id, purchaseToken, product_id, products_skuid, package_name, payment_time, payment_id).enqueue(new LtCallBack<>(ResponseType.type.CHECK_GOOGLE_PAY, listener));
    }

    public static void updatesDifference(Callback<BaseBean<OffMessageCountBean>> callback) {
        HttpExtendsKt.getIPost().updatesDifference().enqueue(callback);
    }

    public static void shareOk(final onCallbackListener listener) {
        HttpExtendsKt.getIPost().shareOk().enqueue(new LtCallBack<>(ResponseType.type.SHARE_OK, listener));
    }

    public static void translate(String text, String targetLang, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().translate(text, targetLang).enqueue(new LtCallBack<>(ResponseType.type.TRANSLATE, listener));
    }

    public static void setLanguage(String language, final onCallbackListener listener) {
        HttpExtendsKt.getIPost().setLanguage(language).enqueue(new LtCallBack<>(ResponseType.type.SET_LANGUAGE, listener));
    }

    /**
     * Serialises the input device to JSON with fastjson and sends it with the hashed IDs and the
     * oaid. If serialising throws, the exception is uploaded and an empty device string is sent
     * instead.
     */
    public static void androidid(String androididmd5, String imeimd5, String oaid, final onCallbackListener listener) {
        String device = "";
        try {
            device = JSONObject.toJSONString(YxUtil.getInstance().getInputDevice());
        } catch (Exception e) {
            AnyExtendFunKt.upload(e);
            device = "";
        }

        // device is reassigned in the catch, so it is not effectively final; this final copy lets
        // the anonymous callback resend the same value.
        final String device1 = device;

        HttpExtendsKt.getIPost().androidid(androididmd5, imeimd5, oaid, device).enqueue(new Callback<BaseBean<Object>>() {
            @Override
            public void onResponse(Call<BaseBean<Object>> call, Response<BaseBean<Object>> response) {
                // Clears the pending "upLoadAndroidIds" task from the handler pool once the server
                // answers, whatever the body holds.
                HandlerPool.INSTANCE.remove("upLoadAndroidIds");
                if (listener != null) {
                    try {
                        // Listener exceptions are caught here so they cannot escape the Retrofit
                        // callback.
                        listener.onResponse(ResponseType.type.ANDROID_ID, "", response.body());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseBean<Object>> call, Throwable t) {
                try {
                    // Re-enqueues this same callback, so a failed resend comes back here. For
                    // example, failures with the counter at 0, 1 and 2 each resend, and a fourth
                    // failure sees 3 and stops.
                    if (retryNumAndroidId < 3) {
                        retryNumAndroidId = retryNumAndroidId + 1;
                        HttpExtendsKt.getIPost().androidid(androididmd5, imeimd5, oaid, device1).enqueue(this);
                    }
                } catch (Exception ignored) {

                }
                // The listener hears every failure, including ones being retried, so it may get
                // onError several times before a final onResponse.
                if (listener != null) {
                    try {
                        listener.onError(ResponseType.type.ANDROID_ID, t, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Only onResponse must be implemented; onError defaults to PostRequest.onError, which ignores
     * the code argument.
     */
    public interface onCallbackListener {

        default void onError(ResponseType.type type, Throwable e, String code) {
            PostRequest.onError(type, e);
        }

        void onResponse(ResponseType.type type, String code, RCallback response);

    }

}
