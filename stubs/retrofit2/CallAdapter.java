/*
 * Stands in for the Retrofit fork's CallAdapter (not served): turns a Call into the return type a
 * service method declares. Its Factory is what addCallAdapterFactory takes
 * (RxJava2CallAdapterFactory in PostRequest and SocketRequest).
 */
package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public interface CallAdapter<R, T> {

    /** The type the response body is converted to, e.g. NetBean<X> for Observable<NetBean<X>>. */
    Type responseType();

    T adapt(Call<R> call);

    abstract class Factory {

        /** An adapter for methods returning {@code returnType}, or null if this factory can't. */
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);

        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            Type paramType = type.getActualTypeArguments()[index];
            if (paramType instanceof WildcardType) {
                return ((WildcardType) paramType).getUpperBounds()[0];
            }
            return paramType;
        }

        protected static Class<?> getRawType(Type type) {
            if (type instanceof Class<?>) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) type).getRawType();
            }
            if (type instanceof GenericArrayType) {
                Type componentType = ((GenericArrayType) type).getGenericComponentType();
                return java.lang.reflect.Array.newInstance(getRawType(componentType), 0).getClass();
            }
            if (type instanceof TypeVariable) {
                return Object.class;
            }
            if (type instanceof WildcardType) {
                return getRawType(((WildcardType) type).getUpperBounds()[0]);
            }
            throw new IllegalArgumentException("Unexpected type " + type);
        }
    }
}
