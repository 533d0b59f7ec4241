/*
 * Stands in for the Retrofit fork's RxJava2CallAdapterFactory (not served), as PostRequest and
 * SocketRequest add it: a method declared to return Observable<T> returns an Observable that, on
 * each subscription, runs a fresh copy of the call on the subscribing thread, emits the body and
 * completes, or emits HttpException for a non-2xx answer, or the failure. Disposing cancels the call.
 */
package retrofit2.adapter.rxjava2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class RxJava2CallAdapterFactory extends CallAdapter.Factory {

    public static RxJava2CallAdapterFactory create() {
        return new RxJava2CallAdapterFactory();
    }

    private RxJava2CallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Only Observable is adapted, and Single, Maybe, Completable and Flowable return types get
        // null here. The stock factory adapts those types too.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        // The type argument is always taken as the body type, so Observable<Response<T>> or
        // Observable<Result<T>> is converted as a body. The stock factory instead emits the whole
        // Response or Result for those types.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Observable<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Observable<Object> adapt(Call<Object> call) {
                return new BodyObservable<>(call);
            }
        };
    }

    private static final class BodyObservable<T> extends Observable<T> {
        private final Call<T> originalCall;

        BodyObservable(Call<T> originalCall) {
            this.originalCall = originalCall;
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            Call<T> call = originalCall.clone();
            CallDisposable disposable = new CallDisposable(call);
            observer.onSubscribe(disposable);
            if (disposable.isDisposed()) {
                return;
            }
            boolean terminated = false;
            try {
                Response<T> response = call.execute();
                if (disposable.isDisposed()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    terminated = true;
                    observer.onError(new HttpException(response));
                    return;
                }
                if (response.body() == null) {
                    terminated = true;
                    observer.onError(new NullPointerException("Response body is null: " + response));
                    return;
                }
                observer.onNext(response.body());
                if (!disposable.isDisposed()) {
                    terminated = true;
                    observer.onComplete();
                }
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                if (terminated) {
                    RxJavaPlugins.onError(t);
                } else if (!disposable.isDisposed()) {
                    try {
                        observer.onError(t);
                    } catch (Throwable inner) {
                        Exceptions.throwIfFatal(inner);
                        RxJavaPlugins.onError(new CompositeException(t, inner));
                    }
                }
            }
        }
    }

    private static final class CallDisposable implements Disposable {
        private final Call<?> call;
        private volatile boolean disposed;

        CallDisposable(Call<?> call) {
            this.call = call;
        }

        @Override
        public void dispose() {
            disposed = true;
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
