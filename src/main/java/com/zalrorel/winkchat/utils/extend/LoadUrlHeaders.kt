/*
 * Builds the request headers for Glide URL loads: a timestamp in seconds, the app key, the
 * language code, the user token and a signature. The signature is computed over a fixed avatar
 * path and that timestamp.
 */
package com.zalrorel.winkchat.utils.extend

import com.bumptech.glide.load.model.Headers
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.retrofit.Sha1
import com.zalrorel.winkchat.utils.LanguageManager

private object LoadUrlHeaders : Headers {

    override fun getHeaders(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        // The map is rebuilt on each call, and this one seconds value is shared by both the
        // timestamp and sign headers.
        val timestamp = System.currentTimeMillis() / 1000
        map["timestamp"] = timestamp.toString()
        map["appkey"] = "YOUR_APP_KEY"
        map["Accept-Language"] = LanguageManager.getAppCode()
        map["token"] = UserManager.getInstance().token
        map["sign"] = Sha1.getSecurityAppKey("/v1/redirect/avatar", timestamp, "YOUR_SIGN_SECRET")
        return map
    }

}
