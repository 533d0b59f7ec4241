/*
 * Builds the heartbeat packet: a JSON request with msg_type "/v1/account/ping", request_id 0 and
 * an empty body. Each call to parse adds freshly signed headers, encrypts the whole object and
 * frames it like the handshake, as a big-endian 4-byte length followed by the ciphertext.
 */
package com.zalrorel.winkchat.socket

import com.zalrorel.winkchat.model.http.retrofit.Sha1
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONException
import org.json.JSONObject

class PluseData : IPulseSendable {
    private val jsonObject = JSONObject()

    init {
        try {
            jsonObject.put("msg_type", "/v1/account/ping")
            jsonObject.put("request_id", 0)
            jsonObject.put("body", JSONObject())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun parse(): ByteArray {
        // Headers are rebuilt on every parse so each heartbeat carries a current timestamp and
        // signature; put replaces the previous "headers" entry.
        val headers = getHeader("/v1/account/ping")
        jsonObject.put("headers", headers)
        val jsonStr = jsonObject.toString()
        val sendString = Encryption.encrypt(jsonStr)

        val bodyLen = sendString?.size ?: 0
        val packageLen = 4 + bodyLen
        val pack: ByteBuffer = ByteBuffer.allocate(packageLen);
        // 设置字节顺序和平常用的是一样的
        pack.order(ByteOrder.BIG_ENDIAN);
        //放入正确的数据，
        pack.putInt(sendString?.size ?: 0);
        if (sendString != null) {
            pack.put(sendString);
        }

        return pack.array()
    }

    @Throws(JSONException::class)
    fun getHeader(msgSchema: String): JSONObject {
        val headJson = JSONObject()
        // The timestamp is in whole seconds, so 12345678 ms becomes "12345". The sign is
        // Sha1.getSecurityAppKey applied to the schema, this same timestamp and a constant.
        val timestamp = System.currentTimeMillis() / 1000;
        headJson.put("timestamp", timestamp.toString())
        headJson.put("sign", Sha1.getSecurityAppKey(msgSchema, timestamp, "SIGN_KEY_PLACEHOLDER"))
        return headJson
    }
}
