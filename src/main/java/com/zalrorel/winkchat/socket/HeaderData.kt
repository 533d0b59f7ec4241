/*
 * Builds the handshake packet for the socket. At construction it gathers the app language code,
 * app key and device info into a JSON string. parse encrypts that string and frames it as a 4-byte
 * big-endian length followed by the ciphertext.
 */
package com.zalrorel.winkchat.socket

import android.util.Log
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.toJson
import com.xuhao.didi.core.iocore.interfaces.ISendable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONException
import org.json.JSONObject

class HeaderData() : ISendable {

    private var jsonStr = ""

    init {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("language", LanguageManager.getAppCode())
            jsonObject.put("appkey", "APP_KEY_PLACEHOLDER")
            val deviceInfo = YxUtil.getInstance().inputDevice
            jsonObject.put("device", deviceInfo.toJson())
            jsonStr = jsonObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun parse(): ByteArray {
        Log.d("SocketManage", "-HeaderData-" + jsonStr)
        val msg = Encryption.encrypt(jsonStr)

        // A null result from encrypt gives a 4-byte frame holding length 0 with no body. For
        // example, 37 ciphertext bytes give a 41-byte packet with 37 in its prefix.
        val bodyLen = msg?.size ?: 0
        val packageLen = 4 + bodyLen
        val pack: ByteBuffer = ByteBuffer.allocate(packageLen);
        // 设置字节顺序和平常用的是一样的
        pack.order(ByteOrder.BIG_ENDIAN);
        //放入正确的数据，
        pack.putInt(msg?.size ?: 0);
        if (msg != null) {
            pack.put(msg);
        }

        return pack.array()
    }
}
