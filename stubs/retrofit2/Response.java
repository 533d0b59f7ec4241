/*
 * Stands in for the Retrofit fork's Response (not served): the HTTP answer with its converted body
 * (null when the status is not 2xx). The app reads body(), isSuccessful() and code().
 */
package retrofit2;

public final class Response<T> {

    private final okhttp3.Response rawResponse;
    private final T body;

    private Response(okhttp3.Response rawResponse, T body) {
        this.rawResponse = rawResponse;
        this.body = body;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(rawResponse, body);
    }

    public static <T> Response<T> error(okhttp3.Response rawResponse) {
        return new Response<>(rawResponse, null);
    }

    public int code() {
        return rawResponse.code();
    }

    public String message() {
        return rawResponse.message();
    }

    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return rawResponse.toString();
    }
}
