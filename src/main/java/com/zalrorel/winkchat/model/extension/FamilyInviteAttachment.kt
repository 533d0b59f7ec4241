/*
 * Custom attachment of type "family.invite" that maps its full payload to and from a FamilyInvite
 * bean with fastjson.
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.family.bean.FamilyInvite

class FamilyInviteAttachment : CustomAttachment(ACTION_TYPE) {


    companion object {
        @JvmStatic
        val ACTION_TYPE = "family.invite"
    }

    var data: FamilyInvite? = null

    /**
     * With no data it returns an empty JSONObject; otherwise it serializes the bean and parses it
     * back into a JSONObject.
     */
    override fun packData(): JSONObject {
        return if (null == data) JSONObject() else JSONObject.parseObject(JSONObject.toJSONString(data))
    }

    /**
     * A null payload leaves data null.
     */
    override fun parseData(data: JSONObject?) {
        this.data = data?.toJavaObject(FamilyInvite::class.java)
    }
}
