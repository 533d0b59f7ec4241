/*
 * Builds one request for the TCP long connection: the constructor assembles a JSON envelope with
 * msg_type, a process-wide increasing request_id, signed headers and a body copied from dataMap,
 * and keeps it as a string. The socket library later calls parse(), which encrypts that string and
 * frames it with a length prefix.
 */
package com.zalrorel.winkchat.socket

import android.util.Log
import com.zalrorel.winkchat.model.http.retrofit.Sha1
import com.zalrorel.winkchat.utils.LanguageManager
import com.xuhao.didi.core.iocore.interfaces.ISendable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject

/**
 * Tcp长连接发送
 */
class TcpSendData(
    val path:String,
    dataMap:Map<String,Any>
) :ISendable{
    private var json_str = ""
    //请求跟响应绑定
    var request_id = getRequestId()
    companion object{
        // Shared by all instances, so ids rise by one for each TcpSendData created in this
        // process, starting at 1; a response carrying the same request_id can be matched to its
        // request.
        private var REQUEST_ID = AtomicInteger(0)
        fun getRequestId(): Int {
            return REQUEST_ID.incrementAndGet()
        }
    }
    init {
        val jsonObject = JSONObject()
        try {
            //接口标识
            jsonObject.put("msg_type",path)
            //请求跟响应绑定
            jsonObject.put("request_id",request_id)
            //headers
            jsonObject.put("headers",getHeader(path))
            //body
            val body = JSONObject()
            for (mutableEntry in dataMap) {
                body.put(mutableEntry.key,mutableEntry.value)
            }
            jsonObject.put("body",body)

            // If any put throws, the exception is only printed and json_str is not assigned here.
            json_str = jsonObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    override fun parse(): ByteArray {
        Log.d("SocketManage","-TcpSendData-${json_str}")
        var encryptData = Encryption.encrypt(json_str)
        // The frame is a 4-byte big-endian length followed by the encrypted bytes; e.g. 100
        // encrypted bytes give a 104-byte array starting 00 00 00 64. If encrypt returns null,
        // only a zero length is written.
        val byteBuffer = ByteBuffer.allocate(4 + (encryptData?.size ?: 0))
        byteBuffer.order(ByteOrder.BIG_ENDIAN)
        byteBuffer.putInt(encryptData?.size ?: 0)
        encryptData?.let { byteBuffer.put(it) }
        return byteBuffer.array()
    }

    fun getHeader(path: String): JSONObject {
        val jsonObject = JSONObject()
        // Timestamp in whole seconds; the same value goes into the header and into the sign
        // computation, so the two always agree.
        val timeStamp: Long = System.currentTimeMillis() / 1000
        jsonObject.put("timestamp", timeStamp.toString())
        val securityAppKey = Sha1.getSecurityAppKey(path, timeStamp, "YOUR_APP_KEY")
        jsonObject.put("sign", securityAppKey)
        jsonObject.put("Accept-Language",LanguageManager.getAppCode())
        return jsonObject
    }

}
