/*
 * Custom attachment of type "cp.proposal" that converts its entire JSON payload to and from a
 * CPInvite bean with fastjson.
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.model.beans.CPInvite

class CPInviteAttachment : CustomAttachment(ACTION_TYPE) {
    companion object {
        @JvmStatic
        val ACTION_TYPE = "cp.proposal"
    }

    var data: CPInvite? = null

    /**
     * The whole payload becomes the bean, and a null payload gives null.
     */
    override fun parseData(data: JSONObject?) {
        this.data = data?.toJavaObject(CPInvite::class.java)
    }

    /**
     * Goes through a JSON string to turn the bean into a JSONObject; with no data it returns an
     * empty object.
     */
    override fun packData(): JSONObject {
        return if (data == null) JSONObject()
        else JSON.parseObject(JSON.toJSONString(data))
    }
}
