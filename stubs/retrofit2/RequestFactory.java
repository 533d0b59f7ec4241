/*
 * Stands in for the Retrofit fork's public RequestFactory (not served): what a service method's
 * annotations say about its request, read once per method. SocketRequest.kt receives it in
 * createServiceMethod; the socket adapter asks it for the URL and the parameters, HTTP for the
 * whole OkHttp request.
 *
 * Methods with @GET/@POST take their URL from it (or from an @Url parameter). Methods with neither
 * (IPostRequest's family_applyJoin and the like) are form POSTs to their name split on the
 * delimiter; their unannotated parameters are form fields named after the parameter, which needs
 * the parameter names in the class file (kotlinc -java-parameters). Kotlin default arguments reach
 * here already filled in by the interface's DefaultImpls.
 */
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public final class RequestFactory {

    private enum Kind { FIELD, QUERY, HEADER, PART, PART_MAP, URL }

    private static final class ParameterHandler {
        final Kind kind;
        final String name;
        final Converter<Object, RequestBody> converter;

        ParameterHandler(Kind kind, String name, Converter<Object, RequestBody> converter) {
            this.kind = kind;
            this.name = name;
            this.converter = converter;
        }
    }

    private final HttpUrl baseUrl;
    private final String httpMethod;
    private final String relativeUrl;
    private final Headers headers;
    private final boolean isFormEncoded;
    private final boolean isMultipart;
    private final ParameterHandler[] handlers;

    private RequestFactory(HttpUrl baseUrl, String httpMethod, String relativeUrl, Headers headers,
                           boolean isFormEncoded, boolean isMultipart, ParameterHandler[] handlers) {
        this.baseUrl = baseUrl;
        this.httpMethod = httpMethod;
        this.relativeUrl = relativeUrl;
        this.headers = headers;
        this.isFormEncoded = isFormEncoded;
        this.isMultipart = isMultipart;
        this.handlers = handlers;
    }

    @SuppressWarnings("unchecked")
    static RequestFactory parse(Retrofit retrofit, Method method) {
        String httpMethod = null;
        String relativeUrl = null;
        boolean isFormEncoded = false;
        boolean isMultipart = false;
        Headers.Builder headers = new Headers.Builder();
        for (Annotation annotation : method.getAnnotations()) {
            if (annotation instanceof GET) {
                httpMethod = "GET";
                relativeUrl = ((GET) annotation).value();
            } else if (annotation instanceof POST) {
                httpMethod = "POST";
                relativeUrl = ((POST) annotation).value();
            } else if (annotation instanceof retrofit2.http.Headers) {
                for (String header : ((retrofit2.http.Headers) annotation).value()) {
                    int colon = header.indexOf(':');
                    if (colon <= 0) {
                        throw new IllegalArgumentException("@Headers value must be in the form \"Name: Value\": " + header + " (" + method + ")");
                    }
                    headers.add(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            } else if (annotation instanceof FormUrlEncoded) {
                isFormEncoded = true;
            } else if (annotation instanceof Multipart) {
                isMultipart = true;
            }
        }
        if (httpMethod == null) {
            // The fork's convention: the method name gives the URL, the body is a form.
            httpMethod = "POST";
            String delimiter = retrofit.methodDelimiter;
            relativeUrl = delimiter == null || delimiter.isEmpty()
                    ? method.getName()
                    : String.join("/", method.getName().split(Pattern.quote(delimiter)));
            if (!isMultipart) {
                isFormEncoded = true;
            }
        }
        if (relativeUrl.isEmpty()) {
            relativeUrl = null; // taken from the @Url parameter
        } else if (retrofit.handlerUrlListener != null) {
            relativeUrl = retrofit.handlerUrlListener.handlerUrl(relativeUrl, method);
        }

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Type[] parameterTypes = method.getGenericParameterTypes();
        Parameter[] parameters = method.getParameters();
        ParameterHandler[] handlers = new ParameterHandler[parameterAnnotations.length];
        for (int i = 0; i < handlers.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Field) {
                    handlers[i] = new ParameterHandler(Kind.FIELD, ((Field) annotation).value(), null);
                } else if (annotation instanceof Query) {
                    handlers[i] = new ParameterHandler(Kind.QUERY, ((Query) annotation).value(), null);
                } else if (annotation instanceof Header) {
                    handlers[i] = new ParameterHandler(Kind.HEADER, ((Header) annotation).value(), null);
                } else if (annotation instanceof Url) {
                    handlers[i] = new ParameterHandler(Kind.URL, null, null);
                } else if (annotation instanceof PartMap) {
                    handlers[i] = new ParameterHandler(Kind.PART_MAP, null, null);
                } else if (annotation instanceof Part) {
                    String name = ((Part) annotation).value();
                    Converter<Object, RequestBody> converter = name.isEmpty() ? null
                            : (Converter<Object, RequestBody>) retrofit.requestBodyConverter(parameterTypes[i], parameterAnnotations[i], method.getAnnotations());
                    handlers[i] = new ParameterHandler(Kind.PART, name, converter);
                }
            }
            if (handlers[i] == null) {
                // An unannotated parameter is a form field under its own name.
                if (!parameters[i].isNamePresent()) {
                    throw new IllegalStateException("No parameter names in the class file (compile with -java-parameters): parameter "
                            + i + " of " + method);
                }
                handlers[i] = new ParameterHandler(Kind.FIELD, parameters[i].getName(), null);
            }
            if (handlers[i].kind == Kind.FIELD && !isMultipart) {
                isFormEncoded = true;
            }
        }
        return new RequestFactory(retrofit.baseUrl, httpMethod, relativeUrl, headers.build(), isFormEncoded, isMultipart, handlers);
    }

    /** The URL of the request without its query parameters (parameterMap() holds those). */
    public HttpUrl url(Object[] args) {
        String url = relativeUrl;
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i].kind == Kind.URL) {
                if (args[i] == null) {
                    throw new IllegalArgumentException("@Url parameter is null.");
                }
                url = args[i].toString();
            }
        }
        HttpUrl resolved = baseUrl.resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("Malformed URL. Base: " + baseUrl + ", Relative: " + url);
        }
        return resolved;
    }

    /** The form fields and query parameters by name, null values left out (the socket sends these). */
    public Map<String, Object> parameterMap(Object[] args) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < handlers.length; i++) {
            Kind kind = handlers[i].kind;
            if ((kind == Kind.FIELD || kind == Kind.QUERY) && args[i] != null) {
                map.put(handlers[i].name, args[i]);
            }
        }
        return map;
    }

    /** The OkHttp request for these arguments. */
    public Request create(Object[] args) throws IOException {
        HttpUrl.Builder url = url(args).newBuilder();
        Request.Builder request = new Request.Builder().headers(headers);
        FormBody.Builder form = isFormEncoded ? new FormBody.Builder() : null;
        MultipartBody.Builder multipart = isMultipart ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        for (int i = 0; i < handlers.length; i++) {
            ParameterHandler handler = handlers[i];
            Object value = args[i];
            if (value == null) {
                continue;
            }
            switch (handler.kind) {
                case FIELD:
                    if (form != null) {
                        form.add(handler.name, value.toString());
                    }
                    break;
                case QUERY:
                    url.addQueryParameter(handler.name, value.toString());
                    break;
                case HEADER:
                    request.addHeader(handler.name, value.toString());
                    break;
                case PART:
                    if (value instanceof MultipartBody.Part) {
                        multipart.addPart((MultipartBody.Part) value);
                    } else {
                        multipart.addPart(formDataHeaders(handler.name), handler.converter.convert(value));
                    }
                    break;
                case PART_MAP:
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        if (entry.getValue() != null) {
                            multipart.addPart(formDataHeaders(entry.getKey().toString()), (RequestBody) entry.getValue());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        RequestBody body = null;
        if (form != null) {
            body = form.build();
        } else if (multipart != null) {
            body = multipart.build();
        } else if ("POST".equals(httpMethod)) {
            body = RequestBody.create(null, new byte[0]);
        }
        return request.url(url.build()).method(httpMethod, body).build();
    }

    private static Headers formDataHeaders(String name) {
        return Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"");
    }
}
