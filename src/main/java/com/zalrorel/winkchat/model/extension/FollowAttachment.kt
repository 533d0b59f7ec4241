/*
 * Custom attachment of type "user.mutualfollow" that carries one UserInfo stored under the nested
 * key "user".
 */
package com.zalrorel.winkchat.model.extension

import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.model.beans.UserInfo

class FollowAttachment : CustomAttachment(ACTION_TYPE) {
    companion object {
        @JvmStatic
        val ACTION_TYPE = "user.mutualfollow"
    }
    var user: UserInfo? = null

    /**
     * data is null or has no "user" key, user ends up null.
     */
    override fun parseData(data: JSONObject?) {
        user = data?.getObject("user", UserInfo::class.java)
    }

    /**
     * Puts the UserInfo bean itself under "user" without first converting it to a JSONObject.
     */
    override fun packData(): JSONObject {
        val data = JSONObject()
        data["user"] = user
        return data
    }
}
