/*
 * Stands in for the Retrofit fork's Converter (not served): turns an HTTP body into the declared
 * type and a @Part value into a body. Its Factory is what addConverterFactory takes
 * (GsonConverterFactory in PostRequest and SocketRequest).
 */
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface Converter<F, T> {

    T convert(F value) throws IOException;

    abstract class Factory {

        /** A converter from a response body to {@code type}, or null if this factory can't. */
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        /** A converter from {@code type} to a request body, or null if this factory can't. */
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }
    }
}
