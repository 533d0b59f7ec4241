package com.zalrorel.winkchat.model.http.retrofit

import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.socket.TcpSendData
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Protocol
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A request sent over the socket connection instead of HTTP: the path and its parameters go out
 * as a TcpSendData, and the reply with the same request id is parsed into type by SocketManage.
 */
class SocketCall(
    private val url: String,
    private val parameters: HashMap<String, Any?>,
    private val type: Type
) : Call<Any?> {

    @Volatile
    private var executed = false

    @Volatile
    private var canceled = false

    @Volatile
    private var requestId = 0

    @Volatile
    private var latch: CountDownLatch? = null

    private fun send(listener: (Any?, Throwable?) -> Unit) {
        check(!executed) { "Already executed." }
        executed = true
        val data = TcpSendData(url, parameters.mapValues { it.value ?: "" })
        requestId = data.request_id
        SocketManage.addListener(requestId, type, listener)
        SocketManage.manager.send(data)
    }

    /**
     * Waits for the reply on the calling thread (never the main thread, where replies arrive).
     */
    override fun execute(): Response<Any?> {
        val latch = CountDownLatch(1)
        this.latch = latch
        var result: Any? = null
        var error: Throwable? = null
        send { t, thr ->
            result = t
            error = thr
            latch.countDown()
        }
        if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            SocketManage.removeListener(requestId)
            throw SocketTimeoutException()
        }
        if (canceled) throw IOException("Canceled")
        error?.let { throw it }
        return Response.success(result, rawResponse())
    }

    override fun enqueue(callback: Callback<Any?>) {
        send { t, thr ->
            if (canceled) return@send
            if (thr != null) callback.onFailure(this, thr) else callback.onResponse(this, Response.success(t, rawResponse()))
        }
    }

    override fun cancel() {
        canceled = true
        if (requestId != 0) SocketManage.removeListener(requestId)
        latch?.countDown()
    }

    override fun isCanceled() = canceled

    override fun clone(): Call<Any?> = SocketCall(url, parameters, type)

    fun request(): Request = Request.Builder().url(Urls.HTTP_URL.trimEnd('/') + url).build()

    /**
     * The reply came over the socket: it stands as an HTTP 200 for this request.
     */
    private fun rawResponse(): okhttp3.Response = okhttp3.Response.Builder()
        .request(request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()

    private companion object {
        const val TIMEOUT_SECONDS = 35L
    }
}
