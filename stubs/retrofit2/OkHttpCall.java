/*
 * Part of the Retrofit fork's stand-in: a Call run by OkHttp. The request is built when the call
 * runs; a 2xx body is converted, any other status gives a Response with a null body; enqueue()
 * callbacks run on the Retrofit's callback executor (Android's main thread).
 */
package retrofit2;

import java.io.IOException;

import okhttp3.ResponseBody;

final class OkHttpCall<T> implements Call<T> {

    private final Retrofit retrofit;
    private final RequestFactory requestFactory;
    private final Object[] args;
    private final Converter<ResponseBody, T> responseConverter;

    private volatile boolean canceled;
    private boolean executed;
    private okhttp3.Call rawCall;

    OkHttpCall(Retrofit retrofit, RequestFactory requestFactory, Object[] args, Converter<ResponseBody, T> responseConverter) {
        this.retrofit = retrofit;
        this.requestFactory = requestFactory;
        this.args = args;
        this.responseConverter = responseConverter;
    }

    private synchronized okhttp3.Call startRawCall() throws IOException {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
        rawCall = retrofit.callFactory.newCall(requestFactory.create(args));
        if (canceled) {
            rawCall.cancel();
        }
        return rawCall;
    }

    @Override
    public Response<T> execute() throws IOException {
        return parseResponse(startRawCall().execute());
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        okhttp3.Call call;
        try {
            call = startRawCall();
        } catch (Throwable t) {
            retrofit.callbackExecutor.execute(() -> callback.onFailure(OkHttpCall.this, t));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response rawResponse) {
                final Response<T> response;
                try {
                    response = parseResponse(rawResponse);
                } catch (Throwable t) {
                    retrofit.callbackExecutor.execute(() -> callback.onFailure(OkHttpCall.this, t));
                    return;
                }
                retrofit.callbackExecutor.execute(() -> callback.onResponse(OkHttpCall.this, response));
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                retrofit.callbackExecutor.execute(() -> callback.onFailure(OkHttpCall.this, e));
            }
        });
    }

    private Response<T> parseResponse(okhttp3.Response rawResponse) throws IOException {
        ResponseBody body = rawResponse.body();
        int code = rawResponse.code();
        // Unlike Retrofit, which buffers a non-2xx body before closing it so that errorBody() can
        // still be read, this stub closes the body without keeping a copy of it.
        if (code < 200 || code >= 300) {
            body.close();
            return Response.error(rawResponse);
        }
        if (code == 204 || code == 205) {
            body.close();
            return Response.success(null, rawResponse);
        }
        try {
            return Response.success(responseConverter.convert(body), rawResponse);
        } catch (RuntimeException | IOException e) {
            body.close();
            throw e;
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        okhttp3.Call call;
        synchronized (this) {
            call = rawCall;
        }
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new OkHttpCall<>(retrofit, requestFactory, args, responseConverter);
    }
}
