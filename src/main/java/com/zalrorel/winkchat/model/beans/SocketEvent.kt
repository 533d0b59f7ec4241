/*
 * Pairs a mutable integer code with an optional fastjson JSONObject payload.
 */
package com.zalrorel.winkchat.model.beans

import com.alibaba.fastjson.JSONObject

class SocketEvent(var code: Int, var json: JSONObject?) {
}
