/*
 * Stands in for the Retrofit fork (not served; stock Retrofit 2.9.0 has the same names but lacks
 * the fork's calls). Written from the app's callers, PostRequest.java and SocketRequest.kt:
 * Builder.baseUrl / client / callFactory / addConverterFactory / addCallAdapterFactory,
 * the fork's setHandlerUrlListener (rewrites each method's relative URL), setMethodDelimiter
 * (a method without @GET/@POST posts to the URL made of its name split on the delimiter, e.g.
 * family_applyJoin -> family/applyJoin), setServiceMethodFactory, build; create(service) and the
 * fork's preInit(service), which parses every method of the service ahead of its first call.
 * Requests go to OkHttp; answers are converted and adapted by the factories given.
 */
package retrofit2;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.http.Streaming;

public final class Retrofit {

    /** Rewrites the relative URL of a service method (from its annotation or its name). */
    public interface HandlerUrlListener {
        String handlerUrl(String url, Method method);
    }

    private final Map<Method, OtherServiceMethod<?>> serviceMethodCache = new ConcurrentHashMap<>();

    final okhttp3.Call.Factory callFactory;
    final HttpUrl baseUrl;
    final Executor callbackExecutor;
    final HandlerUrlListener handlerUrlListener;
    final String methodDelimiter;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> callAdapterFactories;
    private final ServiceMethodFactory serviceMethodFactory;

    private Retrofit(Builder builder) {
        this.callFactory = builder.callFactory != null ? builder.callFactory : new OkHttpClient();
        this.baseUrl = builder.baseUrl;
        this.callbackExecutor = mainThreadExecutor();
        this.handlerUrlListener = builder.handlerUrlListener;
        this.methodDelimiter = builder.methodDelimiter;
        this.converterFactories = new ArrayList<>(builder.converterFactories);
        this.callAdapterFactories = new ArrayList<>(builder.callAdapterFactories);
        this.serviceMethodFactory = builder.serviceMethodFactory;
    }

    /** Callbacks of enqueue() run on Android's main thread, where the app's callbacks touch views. */
    private static Executor mainThreadExecutor() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return Runnable::run;
        }
        Handler handler = new Handler(looper);
        return handler::post;
    }

    public okhttp3.Call.Factory callFactory() {
        return callFactory;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Default interface methods are not singled out here, so they are parsed as HTTP
                // methods. Stock Retrofit instead calls their default body, and it also checks
                // that the service is an interface before creating the proxy.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return loadServiceMethod(method).invoke(args != null ? args : new Object[0]);
            }
        };
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
    }

    /** Parses every method of the service now, so their first calls don't pay for it. */
    public void preInit(Class<?> service) {
        for (Method method : service.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && !method.isDefault()) {
                loadServiceMethod(method);
            }
        }
    }

    private OtherServiceMethod<?> loadServiceMethod(Method method) {
        OtherServiceMethod<?> result = serviceMethodCache.get(method);
        if (result != null) {
            return result;
        }
        synchronized (serviceMethodCache) {
            result = serviceMethodCache.get(method);
            if (result == null) {
                RequestFactory requestFactory = RequestFactory.parse(this, method);
                if (serviceMethodFactory != null) {
                    result = serviceMethodFactory.createServiceMethod(this, method, requestFactory);
                }
                if (result == null) {
                    result = new HttpServiceMethod<>(this, method, requestFactory);
                }
                serviceMethodCache.put(method, result);
            }
        }
        return result;
    }

    CallAdapter<?, ?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : callAdapterFactories) {
            CallAdapter<?, ?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        // Only the added adapter factories are tried before this fallback, which returns the Call
        // unwrapped. Stock Retrofit's built-in default adapter instead wraps the Call so that
        // enqueue callbacks run on the callback executor.
        if (CallAdapter.Factory.getRawType(returnType) == Call.class && returnType instanceof java.lang.reflect.ParameterizedType) {
            final Type responseType = CallAdapter.Factory.getParameterUpperBound(0, (java.lang.reflect.ParameterizedType) returnType);
            return new CallAdapter<Object, Call<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Call<Object> adapt(Call<Object> call) {
                    return call;
                }
            };
        }
        throw new IllegalArgumentException("Unable to create call adapter for " + returnType);
    }

    Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations) {
        // ResponseBody is the only built-in conversion handled here. Void and Unit bodies go to
        // the added factories, whereas stock Retrofit discards such bodies itself.
        if (type == ResponseBody.class) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof Streaming) {
                    return (Converter<ResponseBody, ResponseBody>) value -> value;
                }
            }
            return (Converter<ResponseBody, ResponseBody>) value -> {
                try {
                    Buffer buffer = new Buffer();
                    value.source().readAll(buffer);
                    return ResponseBody.create(value.contentType(), value.contentLength(), buffer);
                } finally {
                    value.close();
                }
            };
        }
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Unable to create converter for " + type);
    }

    Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations) {
        // Only the exact type RequestBody passes through unconverted. Stock Retrofit passes any
        // subtype of RequestBody through, but here a subtype goes to the added factories.
        if (type == RequestBody.class) {
            return (Converter<RequestBody, RequestBody>) value -> value;
        }
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter = factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Unable to create @Part converter for " + type);
    }

    public static final class Builder {
        private okhttp3.Call.Factory callFactory;
        private HttpUrl baseUrl;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        private HandlerUrlListener handlerUrlListener;
        private String methodDelimiter;
        private ServiceMethodFactory serviceMethodFactory;

        public Builder client(OkHttpClient client) {
            return callFactory(client);
        }

        public Builder callFactory(okhttp3.Call.Factory factory) {
            this.callFactory = factory;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            // The path is not checked for a trailing slash, whereas stock Retrofit throws
            // IllegalArgumentException for such a base URL.
            this.baseUrl = HttpUrl.get(baseUrl);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            callAdapterFactories.add(factory);
            return this;
        }

        public Builder setHandlerUrlListener(HandlerUrlListener listener) {
            this.handlerUrlListener = listener;
            return this;
        }

        public Builder setMethodDelimiter(String delimiter) {
            this.methodDelimiter = delimiter;
            return this;
        }

        public Builder setServiceMethodFactory(ServiceMethodFactory factory) {
            this.serviceMethodFactory = factory;
            return this;
        }

        public Retrofit build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            return new Retrofit(this);
        }
    }
}
