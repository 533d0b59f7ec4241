/*
 * Two Observables for Retrofit's RxJava path: CallExecuteObservable runs a cloned call
 * synchronously and emits its Response, and SocketObservable turns each Response into its body or
 * an HttpException. When one feeds the other, a subscriber gets either the body and then
 * completion, or a single error, and disposing cancels the underlying call.
 */
package com.zalrorel.winkchat.model.http.retrofit

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Call
import retrofit2.adapter.rxjava2.HttpException
import retrofit2.Response

/**
 * The body of each reply (a Response) of upstream; a reply that is not successful ends with an
 * HttpException.
 */
class SocketObservable(private val upstream: Observable<*>) : Observable<Any?>() {

    override fun subscribeActual(observer: Observer<in Any?>) {
        upstream.subscribe(object : Observer<Any?> {
            // This is set once an HttpException is sent, so a later upstream completion is dropped
            // and a later upstream error goes to the global RxJava handler instead of reaching the
            // observer a second time.
            private var terminated = false

            override fun onSubscribe(d: Disposable) = observer.onSubscribe(d)

            override fun onNext(item: Any) {
                val response = item as Response<*>
                if (response.isSuccessful) {
                    observer.onNext(response.body()!!)
                } else {
                    terminated = true
                    val error = HttpException(response)
                    try {
                        // If the observer itself throws here, a fatal error is rethrown. Any other
                        // error is reported to the global handler together with the HttpException.
                        observer.onError(error)
                    } catch (inner: Throwable) {
                        Exceptions.throwIfFatal(inner)
                        RxJavaPlugins.onError(CompositeException(error, inner))
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (!terminated) observer.onError(e) else RxJavaPlugins.onError(e)
            }

            override fun onComplete() {
                if (!terminated) observer.onComplete()
            }
        })
    }

    /**
     * Runs the call once per subscriber on the subscribing thread and passes its reply on;
     * disposing cancels the call.
     */
    class CallExecuteObservable(private val call: Call<*>) : Observable<Response<*>>() {

        override fun subscribeActual(observer: Observer<in Response<*>>) {
            // Each subscriber runs its own clone, because a call can be executed only once
            // (SocketCall checks this).
            val call = call.clone()
            val disposable = object : Disposable {
                @Volatile
                private var disposed = false

                override fun dispose() {
                    disposed = true
                    call.cancel()
                }

                override fun isDisposed() = disposed
            }
            observer.onSubscribe(disposable)
            // The observer may dispose inside onSubscribe. In that case the call is never
            // executed.
            if (disposable.isDisposed) return
            try {
                val response = call.execute()
                if (!disposable.isDisposed) observer.onNext(response)
                if (!disposable.isDisposed) observer.onComplete()
            } catch (t: Throwable) {
                Exceptions.throwIfFatal(t)
                // After disposal, a failure goes to the global handler, because the observer must
                // get no events once disposed.
                if (!disposable.isDisposed) observer.onError(t) else RxJavaPlugins.onError(t)
            }
        }
    }
}
