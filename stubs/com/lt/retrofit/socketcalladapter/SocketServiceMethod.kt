/*
 * Stands in for the socket call adapter's SocketServiceMethod (not served), as SocketRequest.kt
 * extends it. A call made by createCall goes over the socket when the adapter says it is
 * connected: its URL and parameters become a package with an id (the adapter's
 * createSendDataAndId), the answer with the same id is converted to the method's type like an HTTP
 * body (Gson), and it fails with SocketTimeoutException when no answer comes within the HTTP
 * client's read timeout. When the socket is not connected, the same call goes over HTTP. The call
 * is adapted to what the method declares (Call, or Observable through RxJava2CallAdapterFactory).
 */
package com.lt.retrofit.socketcalladapter

import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import java.io.IOException
import java.io.InterruptedIOException
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.OtherServiceMethod
import retrofit2.RequestFactory
import retrofit2.Response
import retrofit2.Retrofit

open class SocketServiceMethod(
    private val manager: IConnectionManager,
    private val adapter: SocketAdapter,
    private val retrofit: Retrofit,
    method: Method,
    private val requestFactory: RequestFactory
) : OtherServiceMethod<Any>(retrofit, method, requestFactory) {

    override fun invoke(args: Array<Any?>): Any? =
        adapt(createCall(requestFactory.url(args), requestFactory.parameterMap(args), args))

    /** Makes the call for one invocation: the full URL, the parameters by name, the arguments. */
    open fun createCall(url: HttpUrl, requestParameterMap: Map<String, Any>?, args: Array<Any?>): Call<Any> =
        SocketCall(url, requestParameterMap ?: emptyMap(), args)

    private fun timeoutMillis(): Long {
        val readTimeout = (retrofit.callFactory() as? OkHttpClient)?.readTimeoutMillis() ?: 0
        return if (readTimeout > 0) readTimeout.toLong() else 30_000L
    }

    private fun convert(url: HttpUrl, bodyBytes: ByteArray): Response<Any> {
        val body = convertBody(ResponseBody.create(JSON, bodyBytes))
        val raw = okhttp3.Response.Builder()
            .request(Request.Builder().url(url).build())
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message("OK")
            .build()
        return Response.success(body, raw)
    }

    private inner class SocketCall(
        private val url: HttpUrl,
        private val parameters: Map<String, Any>,
        private val args: Array<Any?>
    ) : Call<Any> {

        @Volatile
        private var canceled = false
        private var executed = false
        @Volatile
        private var requestId = 0
        @Volatile
        private var httpCall: Call<Any>? = null

        private fun markExecuted() {
            synchronized(this) {
                check(!executed) { "Already executed." }
                executed = true
            }
        }

        private fun startHttp(): Call<Any> = createHttpCall(args).also {
            httpCall = it
            if (canceled) it.cancel()
        }

        private fun sendOverSocket(done: (Response<Any>?, Throwable?) -> Unit) {
            adapter.createSendDataAndId(url.toString(), HashMap(parameters)) { sendable, id ->
                requestId = id
                if (canceled) {
                    done(null, IOException("Canceled"))
                    return@createSendDataAndId
                }
                adapter.addListener(id, timeoutMillis()) { bodyBytes, error ->
                    if (bodyBytes == null) {
                        done(null, error)
                    } else {
                        try {
                            done(convert(url, bodyBytes), null)
                        } catch (e: Throwable) {
                            done(null, e)
                        }
                    }
                }
                manager.send(sendable)
            }
        }

        override fun execute(): Response<Any> {
            markExecuted()
            if (!adapter.socketIsConnect()) return startHttp().execute()
            val latch = CountDownLatch(1)
            var result: Response<Any>? = null
            var failure: Throwable? = null
            sendOverSocket { response, error ->
                result = response
                failure = error
                latch.countDown()
            }
            try {
                latch.await()
            } catch (e: InterruptedException) {
                cancel()
                throw InterruptedIOException()
            }
            failure?.let { throw it }
            return result!!
        }

        override fun enqueue(callback: Callback<Any>) {
            markExecuted()
            if (!adapter.socketIsConnect()) {
                startHttp().enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        callback.onResponse(this@SocketCall, response)
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        callback.onFailure(this@SocketCall, t)
                    }
                })
                return
            }
            sendOverSocket { response, error ->
                adapter.handlerCallbackRunnable(Runnable {
                    if (response != null) {
                        callback.onResponse(this, response)
                    } else {
                        callback.onFailure(this, error ?: IOException("No answer"))
                    }
                })
            }
        }

        override fun cancel() {
            canceled = true
            httpCall?.cancel()
            val id = requestId
            if (id != 0) adapter.removeListener(id)?.invoke(null, IOException("Canceled"))
        }

        override fun isCanceled() = canceled

        override fun clone(): Call<Any> = SocketCall(url, parameters, args)
    }

    private companion object {
        val JSON: MediaType = MediaType.get("application/json; charset=utf-8")
    }
}
