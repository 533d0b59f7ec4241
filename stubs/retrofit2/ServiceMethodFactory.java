/*
 * Stands in for the Retrofit fork's hook behind Retrofit.Builder.setServiceMethodFactory (not
 * served): lets another transport (the socket in SocketRequest.kt) serve a method. Returning null
 * leaves the method to plain HTTP.
 */
package retrofit2;

import java.lang.reflect.Method;

public interface ServiceMethodFactory {

    OtherServiceMethod<?> createServiceMethod(Retrofit retrofit, Method method, RequestFactory requestFactory);
}
