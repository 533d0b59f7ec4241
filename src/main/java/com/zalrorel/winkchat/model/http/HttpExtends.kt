/*
 * Wraps Retrofit requests in two ways: RxJava Observables of NetBean, and plain Retrofit Calls of
 * BaseBean. The Observable helpers fill an INetDSL with the source and its success, error and
 * complete callbacks, then hand it to private_start. private_start subscribes on the IO scheduler,
 * delivers on the main thread and routes results through a NetResult bound to an INetObserver. The
 * suspend helpers turn these callbacks into coroutine results by resuming a continuation. The Call
 * helpers use enqueue and handlerError, which falls back to NetResult.globalHandlerError whenever
 * the caller's onError returns false.
 */
package com.zalrorel.winkchat.model.http

import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.cancelAndThrow
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Returns false for every error, so getOrNull reports each error as not handled by the caller.
 */
private val defaultErrorListener: ErrorListener = { _, _, _ -> false }
/**
 * Returns false, so handlerError passes every failure on to NetResult.globalHandlerError.
 */
private val defaultOnError: (Int, String, Throwable) -> Boolean = { _: Int, _: String, _: Throwable -> false }

/**
 * 下载文件到File
 */
suspend inline fun String.download(targetFile: File, crossinline errorListener: () -> Unit = {}): File = withIO {
    try {
        // execute() is the blocking Retrofit call, made inside the withIO block.
        val execute = PostRequest.getPostRequest().downloadFile(this@download).execute()
        if (!execute.isSuccessful) {
            errorListener()
            cancelAndThrow()
        }
        val downloadFileBody = execute.body() ?: run {
            errorListener()
            cancelAndThrow()
        }
        // Deletes any existing file first so the download replaces its content rather than adding
        // to it.
        if (targetFile.exists()) targetFile.delete()
        targetFile.createNewFile()
        val downloadFile = targetFile
        FileOutputStream(downloadFile).use {
            // Reads the whole response into memory before writing; the inner use closes the
            // response body.
            it.write(downloadFileBody.use { body -> body.byteStream().readBytes() })
        }
        downloadFile
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e.upload()
        errorListener()
        cancelAndThrow()
    }
}

/**
 * 获取retrofit请求的数据（封装的Retrofit）
 */
suspend fun <T> Observable<NetBean<T>>.awaitOrThrow(iNetObserver: INetObserver) = suspendCoroutine<T> { continuation ->
    private_start(dsl = INetDSL<T>().apply {
        function = this@awaitOrThrow
        success {
            continuation.resume(it)
        }
        // Returns false so the error still gets the global handling; suspendCoroutine is not
        // cancellable, so cancelling the caller does not stop the request.
        error { _, t ->
            continuation.resumeWithException(t)
            false
        }
        showErrorToast = false
    }, iNetObserver = iNetObserver)
}


/**
 * 获取retrofit请求的数据（封装的Retrofit）
 */
suspend fun <T> Observable<NetBean<T>>.checkAndGet(
    iNetObserver: INetObserver? = null,
    isDismissLoading: Boolean = true,
    errorListener: ErrorListener? = defaultErrorListener
): T = getOrNull(iNetObserver, isDismissLoading, errorListener) ?: cancelAndThrow()

/**
 * checkAndGet in the callback form, outside a coroutine: starts the request with no lifecycle
 * owner; onSuccess gets the result, onFail runs on any error instead of the global error
 * handling.
 */
fun <T> Observable<NetBean<T>>.checkAndGet(onSuccess: (T) -> Unit, onFail: () -> Unit) {
    private_start(dsl = INetDSL<T>().apply {
        function = this@checkAndGet
        success(onSuccess)
        // Returning true marks the error as handled, which, by the onError contract, skips the
        // global handling.
        error { _, _ ->
            onFail()
            true
        }
        showErrorToast = false
    }, iNetObserver = INetObserver.NoNetObserver.getInstance())
}


/**
 * 获取retrofit请求的数据，如果数据请求出错或者解析出错返回null（封装的Retrofit）
 */
suspend fun <T> Observable<NetBean<T>>.getOrNull(
    iNetObserver: INetObserver? = null,
    isDismissLoading: Boolean = true, errorListener: ErrorListener? = defaultErrorListener
): T? {
    // Looks up a BaseActive carried as an element of the caller's coroutine context, if there is
    // one.
    val baseActive = coroutineContext[BaseActive.CoroutineElementWithBaseActive]?.baseActive
    // Picks the observer in this order: the explicit argument, then the BaseActive if it
    // implements INetObserver, then the NoNetObserver singleton.
    val currentINetObserver: INetObserver = iNetObserver ?: baseActive as? INetObserver ?: INetObserver.NoNetObserver.getInstance()
    return suspendCoroutine<T?> { continuation ->
        private_start(dsl = INetDSL<T>().apply {
            function = this@getOrNull
            success {
                // Resumes with null when the Job is no longer active, and also when the context
                // has no Job, because isActive is then null.
                if (continuation.context[Job]?.isActive == true) continuation.resume(it) else continuation.resume(null)
            }
            // Every path resumes with null, so a failed request never throws here. The listener
            // runs only while the Job is still active.
            error { code, t ->
                val context = continuation.context[Job]
                if (context?.isActive == true) {
                    // Note the argument order (message, code, throwable). A null message becomes
                    // an empty string, and a null listener counts as not handled.
                    val result = errorListener?.invoke(t.message ?: "", code, t) ?: false
                    continuation.resume(null)
                    // The listener's answer decides whether NetResult still applies the global
                    // error handling.
                    return@error result
                } else {
                    continuation.resume(null)
                    return@error false
                }
            }
            showErrorToast = false
            this.isDismissLoading = isDismissLoading
        }, iNetObserver = currentINetObserver)
    }
}

/**
 * 开始请求（封装的Retrofit）
 */
fun <T> INetObserver.startRequest(observable: Observable<NetBean<T>>, init: (INetDSL<T>) -> Unit = {}) {
    private_start<T>(INetDSL<T>().apply {
        function = observable
    }.apply {
        // init runs after function is set, so it can add callbacks or replace the source before
        // the request starts.
        init(this)
    }, this)
}


/**
 *  开始请求（封装的Retrofit）
 *  @param iNetObserver 网络框的生命周期管理者
 *  @param success    请求成功后的回调
 */
fun <T> Observable<NetBean<T>>.startRequest(iNetObserver: INetObserver, success: (T) -> Unit): INetDSL<T> {
    val iNetDSL = INetDSL<T>().apply {
        function = this@startRequest
        this.success(success)
    }
    private_start(iNetDSL, iNetObserver)
    // private_start reads dsl.error and dsl.complete only when a result is delivered, so callbacks
    // set on the returned DSL afterwards still take effect.
    return iNetDSL
}

/**
 * 针对封装的Retrofit 获取数据，只处理成功的回调
 * @param observable 网络框的生命周期管理者
 * @param onSuccess   请求成功的回调
 */
inline fun <T> Observable<NetBean<T>>.get(observable: INetObserver, crossinline onSuccess: (T) -> Unit) {
    // Only onSuccess is overridden, so errors and completion keep NetResult's own handling.
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : NetResult<T>(observable) {
            override fun onSuccess(result: T) {
                onSuccess(result)
            }
        })
}

/**
 * 针对封装的Retrofit3  获取数据（请求的结果将按照订阅的类型而定）
 * @param observable 网络框的生命周期管理者
 * @param onSuccess   请求成功的回调
 * @param onError     请求失败的回调：返回true，表示接口自己处理异常，不走全局的异常处理，
 * @param onComplete  请求完成（不管失败还是成功）的回调
 */
inline fun <T> Observable<NetBean<T>>.get(observable: INetObserver, crossinline onSuccess: (T) -> Unit
,   crossinline onError: (Int, Throwable) -> Boolean={ _, _ -> false }, crossinline onComplete: () -> Unit={}) {
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : NetResult<T>(observable) {
            override fun onSuccess(result: T) {
                onSuccess(result)
            }

            override fun onError(code: Int, t: Throwable): Boolean {
               // super.onError's return value is dropped; whether the error counts as handled
               // comes from the caller's onError.
               super.onError(code, t)
               return  onError(code, t)
            }

            override fun onComplete() {
               super.onComplete()
               onComplete()
            }
        })
}

/**
 * 获取retrofit请求的数据，请求出错时取消当前协程（常规的Retrofit）
 */
suspend fun <T> Call<BaseBean<T>>.checkAndGet(
    isDismissLoading: Boolean = true,
    onError: (Int, String, Throwable) -> Boolean = defaultOnError
): T = suspendCancellableCoroutine<T> { continuation ->
    continuation.invokeOnCancellation {
        // Cancelling the waiting coroutine also cancels the Retrofit Call.
        this.cancel()
    }
    startRequest(
        {
            if (isDismissLoading) dismissLoading()
            // Checks isActive so a cancelled continuation is never resumed.
            if (continuation.isActive) continuation.resume(it)
        },
        { code, msg, t ->
            if (isDismissLoading) dismissLoading()
            // Once the continuation is inactive, the error counts as handled and the global
            // handling is skipped.
            if (!continuation.isActive) return@startRequest true
            val booleanValue = onError(code, msg, t)
            // Cancels the caller's whole Job rather than resuming with an exception, so the
            // suspension ends with CancellationException.
            continuation.context.cancel()
            booleanValue
        }
    )
}

@Deprecated(message = "禁止在新建的代码中使用")
fun <T> Call<BaseBean<T>>.startRequest(
    onSuccess: (T) -> Unit
) {
    // Uses defaultOnError, so every failure goes to the global handler.
    startRequest(onSuccess, defaultOnError)
}

/**
 * 针对常规型的 Retrofit 获取数据
 * @param onSuccess   请求成功的回调
 * @param onError     请求失败的回调：返回true，表示接口自己处理异常，不走全局的异常处理，
 */
@Deprecated(message = "请使用协程的方式+checkAndGet")
fun <T> Call<BaseBean<T>>.startRequest(
    onSuccess: (T) -> Unit, onError: (Int, String, Throwable) -> Boolean = { _: Int, _: String, _: Throwable -> false }
) {
    enqueue(object : Callback<BaseBean<T>> {
        override fun onResponse(
            call: Call<BaseBean<T>>,
            response: Response<BaseBean<T>>
        ) {
            val body = response.body()
            when {
                // Error codes used here: -1 is a missing body or a transport failure, -3 is a
                // non-ok body, -4 is an ok body with null result, and -2 is onSuccess throwing.
                body == null -> handlerError(-1, "未知错误", Throwable("未知错误"), onError)
                body.isOk -> {
                    val t = body.result
                    if (t != null) {
                        try {
                            onSuccess(t)
                        } catch (e: Throwable) {
                            // An exception thrown by the caller's own onSuccess becomes code -2,
                            // which handlerError sends to crash reporting.
                            handlerError(-2, e.message ?: "未知错误", e, onError)
                        }
                    } else {
                        handlerError(
                            -4,
                            "服务端返回的result是空",
                            Throwable("服务端返回的result是空"),
                            onError
                        )
                    }
                }
                else -> handlerError(
                    -3,
                    body.description ?: "未知错误",
                    Throwable(body.description ?: "未知错误"),
                    onError
                )
            }


        }

        override fun onFailure(call: Call<BaseBean<T>>, t: Throwable) {
            // Wraps the failure in a new Throwable that carries the converted message; the
            // original throwable is not kept as its cause.
            val throwable = Throwable(NetResult.castErrorMsg(t))
            handlerError(
                -1,
                throwable.message!!,
                throwable,
                onError
            )
        }


    })
}


private fun handlerError(code: Int, msg: String, t: Throwable, onError: (Int, String, Throwable) -> Boolean) {
    // Only -2 and -4 are posted to Bugly as caught exceptions; the other codes are not.
    if (code == -2 || code == -4) CrashReport.postCatchedException(t)
    // The global handler runs only when the caller's onError returns false.
    if (!onError(code, msg, t)) NetResult.globalHandlerError(code, t)
}

/**
 * 实际开始请求
 * @param dsl INetDSL描述请求返回信息
 * @param iNetObserver INetObserver生命周期管理者
 */
fun <T> private_start(dsl: INetDSL<T>, iNetObserver: INetObserver) {
    dsl.function.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            object : NetResult<T>(iNetObserver) {
                override fun onSuccess(result: T) {
                    // Dismisses the loading indicator before the success callback runs.
                    if (dsl.isDismissLoading) dismissLoading()
                    dsl.success?.invoke(result)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    // super.onError runs first, but its result is ignored.
                    super.onError(code, t)
                    if (dsl.isDismissLoading) dismissLoading()
                    // With no error callback the result is false, which leaves the error to the
                    // global handling.
                    return dsl.error?.invoke(code, t) ?: false
                }

                override fun onComplete() {
                    // Overrides onComplete without calling super, unlike the get variant above.
                    dsl.complete?.invoke()
                }
            }
        )
}


/**
 * 实际开始请求，以本INetDSL描述请求
 */
@JvmName("startDsl")
fun <T> INetDSL<T>.private_start(iNetObserver: INetObserver) = private_start(this, iNetObserver)

/**
 * Calls PostRequest.getPostRequest() again on each call.
 */
fun getIPost(): IPostRequest = PostRequest.getPostRequest()

val iPost: IPostRequest
    /**
     * The JvmName gives Java callers the getter name iPost instead of getIPost, which would clash
     * with the function above.
     */
    @JvmName("iPost") get() = PostRequest.getPostRequest()

/**
 * Argument order is (message, code, throwable), which differs from the (code, throwable) order of
 * INetDSL's error callback.
 */
typealias ErrorListener = (String, Int, Throwable) -> Boolean

/**
 * Starts the request with this observer and no callbacks of its own; errors get the global
 * handling.
 */
infix fun <T> INetObserver.start(observable: Observable<NetBean<T>>) =
    private_start(INetDSL<T>().apply { function = observable }, this)
