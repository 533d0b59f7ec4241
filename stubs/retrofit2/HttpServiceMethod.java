/*
 * Part of the Retrofit fork's stand-in: a service method served over HTTP by OkHttp.
 */
package retrofit2;

import java.lang.reflect.Method;

final class HttpServiceMethod<T> extends OtherServiceMethod<T> {

    HttpServiceMethod(Retrofit retrofit, Method method, RequestFactory requestFactory) {
        super(retrofit, method, requestFactory);
    }

    @Override
    public T invoke(Object[] args) {
        return adapt(createHttpCall(args));
    }
}
