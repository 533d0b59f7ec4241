/*
 * Stands in for the Retrofit fork's OtherServiceMethod (not served): how one service method is
 * served. SocketRequest.kt returns one (a SocketServiceMethod) from createServiceMethod to send a
 * method over the socket; plain HTTP methods are one too (HttpServiceMethod). Subclasses get the
 * method's call adapter (Call or Observable, as declared), its body converter and its HTTP call.
 */
package retrofit2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public abstract class OtherServiceMethod<T> {

    private final Retrofit retrofit;
    private final RequestFactory requestFactory;
    private final CallAdapter<Object, T> callAdapter;
    private final Converter<ResponseBody, Object> responseConverter;

    @SuppressWarnings("unchecked")
    protected OtherServiceMethod(Retrofit retrofit, Method method, RequestFactory requestFactory) {
        this.retrofit = retrofit;
        this.requestFactory = requestFactory;
        this.callAdapter = (CallAdapter<Object, T>) retrofit.callAdapter(method.getGenericReturnType(), method.getAnnotations());
        this.responseConverter = (Converter<ResponseBody, Object>) retrofit.responseBodyConverter(callAdapter.responseType(), method.getAnnotations());
    }

    /** Runs the method for these arguments and returns what the method declares. */
    public abstract T invoke(Object[] args);

    /** The type the answer's body converts to. */
    protected Type responseType() {
        return callAdapter.responseType();
    }

    /** Converts an answer's body to responseType(). */
    protected Object convertBody(ResponseBody body) throws IOException {
        return responseConverter.convert(body);
    }

    /** The call as plain HTTP through OkHttp. */
    protected Call<Object> createHttpCall(Object[] args) {
        return new OkHttpCall<>(retrofit, requestFactory, args, responseConverter);
    }

    /** Turns the call into the declared return type. */
    protected T adapt(Call<Object> call) {
        return callAdapter.adapt(call);
    }
}
