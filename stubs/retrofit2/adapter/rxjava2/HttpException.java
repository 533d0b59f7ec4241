/*
 * Stands in for the Retrofit fork's retrofit2.adapter.rxjava2.HttpException (not served): the
 * error an Observable service method emits for a non-2xx answer. NetResult.castErrorMsg tests for
 * it.
 */
package retrofit2.adapter.rxjava2;

import retrofit2.Response;

public class HttpException extends RuntimeException {

    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
    }
}
