/*
 * Stands in for the Retrofit fork's Call (not served): one request and its answer, run once with
 * execute() or enqueue(); clone() gives a fresh copy to run again. Written from the app's callers
 * (PostRequest, HttpExtends.kt, the managers) and the replacements beside it.
 */
package retrofit2;

import java.io.IOException;

public interface Call<T> {

    /** Runs the request on this thread and returns its answer. */
    Response<T> execute() throws IOException;

    /** Runs the request in the background and tells the callback. */
    void enqueue(Callback<T> callback);

    void cancel();

    /** True once cancel() was called. */
    boolean isCanceled();

    Call<T> clone();
}
