/*
 * Stands in for the socket call adapter's SocketAdapter (com.lt.retrofit.socketcalladapter, not
 * served), written from SocketRequest.kt and SocketManage.kt. The app supplies how a request becomes
 * a package with an id (createSendDataAndId), how an answer gives back its id and body
 * (getResponseIdAndBodyBytes), where callbacks run (handlerCallbackRunnable), whether the socket
 * can be used (socketIsConnect) and how to reconnect it (connectSocket). The adapter keeps the
 * requests waiting for an answer by id: handlerCallback(id, body) answers one, a request with no
 * answer within its timeout fails with SocketTimeoutException and the socket is reconnected, all
 * fail with a SocketException when the connection closes, and cancelAllListener() fails them all.
 * With listenResponses true the adapter reads the answers from the connection itself; SocketManage
 * passes false and hands them over with handlerCallback.
 */
package com.lt.retrofit.socketcalladapter

import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class SocketAdapter(val manager: IConnectionManager, listenResponses: Boolean) {

    private class Waiting(val listener: (ByteArray?, Throwable?) -> Unit, val timeout: ScheduledFuture<*>)

    private val waitingMap = ConcurrentHashMap<Int, Waiting>()

    @Volatile
    private var executor: Executor? = null

    init {
        manager.registerReceiver(object : SocketActionAdapter() {
            override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
                if (!listenResponses) return
                val (requestId, bodyBytes) = getResponseIdAndBodyBytes(data ?: return) ?: return
                handlerCallback(requestId, bodyBytes)
            }

            override fun onSocketDisconnection(info: ConnectionInfo?, action: String?, e: Exception?) {
                // No answer comes over a closed connection.
                failAll(SocketException("Socket disconnected").apply { initCause(e) })
            }
        })
    }

    /** Whether requests can go over the socket now; if not they go over HTTP. */
    abstract fun socketIsConnect(): Boolean

    /** Makes the package for a request and hands it, with its id, to [returns]. */
    abstract fun createSendDataAndId(
        url: String, requestParametersMap: HashMap<String, Any>,
        returns: (ISendable, requestId: Int) -> Unit
    )

    /** The id and body of an answer read from the socket, or null if it answers no request. */
    abstract fun getResponseIdAndBodyBytes(data: OriginalData): Pair<Int, ByteArray>?

    /** Runs a callback of an enqueued request where the app wants it. */
    abstract fun handlerCallbackRunnable(runnable: Runnable)

    /** Reconnects the socket. */
    abstract fun connectSocket()

    /** Where answers are converted; without one, on the thread that hands them over. */
    fun setThreadPoolExecutor(executor: Executor): SocketAdapter {
        this.executor = executor
        return this
    }

    /** The answer to request [requestId] has come. */
    fun handlerCallback(requestId: Int, bodyBytes: ByteArray) {
        val waiting = waitingMap.remove(requestId) ?: return
        waiting.timeout.cancel(false)
        val run = Runnable { waiting.listener(bodyBytes, null) }
        executor?.execute(run) ?: run.run()
    }

    /** Fails every request still waiting for an answer. */
    fun cancelAllListener() {
        failAll(CancellationException())
    }

    private fun failAll(error: Throwable) {
        for (requestId in waitingMap.keys.toList()) {
            val waiting = waitingMap.remove(requestId) ?: continue
            waiting.timeout.cancel(false)
            waiting.listener(null, error)
        }
    }

    internal fun addListener(requestId: Int, timeoutMillis: Long, listener: (ByteArray?, Throwable?) -> Unit) {
        val timeout = timer.schedule({
            val waiting = waitingMap.remove(requestId)
            if (waiting != null) {
                waiting.listener(null, SocketTimeoutException("No answer over the socket in $timeoutMillis ms"))
                connectSocket()
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS)
        waitingMap[requestId] = Waiting(listener, timeout)
    }

    internal fun removeListener(requestId: Int): ((ByteArray?, Throwable?) -> Unit)? {
        val waiting = waitingMap.remove(requestId) ?: return null
        waiting.timeout.cancel(false)
        return waiting.listener
    }

    private companion object {
        val timer = ScheduledThreadPoolExecutor(1) { runnable ->
            Thread(runnable, "SocketAdapter timeout").apply { isDaemon = true }
        }.apply { removeOnCancelPolicy = true }
    }
}
