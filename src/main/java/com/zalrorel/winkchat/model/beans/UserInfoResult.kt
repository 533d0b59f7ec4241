package com.zalrorel.winkchat.model.beans

import com.google.gson.JsonObject
import com.zalrorel.winkchat.gson.Gson

/**
 * A user's profile as v1/user/getUserFull sends it, kept as JSON until decode() reads it into
 * userInfo and is_show_follow (2 shows the follow and fan counts).
 */
class UserInfoResult(private val json: JsonObject) {
    var userInfo: UserInfo? = null
        private set

    var is_show_follow = 0
        private set

    fun decode() {
        userInfo = Gson().fromJson(json, UserInfo::class.java)
        // A number or a numeric text; anything else counts as 0.
        is_show_follow = json.get("is_show_follow")?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: 0
    }
}
