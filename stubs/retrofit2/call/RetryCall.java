/*
 * Stands in for the Retrofit fork's retrofit2.call.RetryCall (not served), as SocketRequest.kt uses
 * it: RetryCall(call, n) runs the call and, when it fails on the way (an IOException, e.g. a
 * timeout), runs a fresh copy again, up to n more times. A cancelled call is not run again.
 */
package retrofit2.call;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RetryCall<T> implements Call<T> {

    private final int retryCount;
    private volatile Call<T> delegate;
    private volatile boolean canceled;

    public RetryCall(Call<T> call, int retryCount) {
        this.delegate = call;
        this.retryCount = retryCount;
    }

    @Override
    public Response<T> execute() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return delegate.execute();
            } catch (IOException e) {
                if (attempt >= retryCount || canceled) {
                    throw e;
                }
                delegate = delegate.clone();
            }
        }
    }

    @Override
    public void enqueue(Callback<T> callback) {
        enqueue(callback, 0);
    }

    private void enqueue(final Callback<T> callback, final int attempt) {
        delegate.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(RetryCall.this, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (t instanceof IOException && attempt < retryCount && !canceled) {
                    delegate = delegate.clone();
                    enqueue(callback, attempt + 1);
                } else {
                    callback.onFailure(RetryCall.this, t);
                }
            }
        });
    }

    @Override
    public void cancel() {
        canceled = true;
        delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new RetryCall<>(delegate.clone(), retryCount);
    }
}
