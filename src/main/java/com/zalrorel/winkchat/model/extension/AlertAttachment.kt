/*
 * Custom attachment of type "subtitle" that stores title under the JSON key "txt" and subTitle
 * under "subtitle".
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSONObject

class AlertAttachment : CustomAttachment(ACTION_TYPE) {
    companion object {
        @JvmStatic
        val ACTION_TYPE = "subtitle"
    }

    var title: String? = null
    var subTitle: String? = null

    /**
     * A null payload sets both fields to null.
     */
    override fun parseData(data: JSONObject?) {
        title = data?.getString("txt")
        subTitle = data?.getString("subtitle")
    }

    /**
     * Builds a new object on each call, so later changes to the fields don't affect JSON that was
     * already returned.
     */
    override fun packData(): JSONObject {
        val data = JSONObject()
        data["txt"] = title
        data["subtitle"] = subTitle
        return data
    }
}
