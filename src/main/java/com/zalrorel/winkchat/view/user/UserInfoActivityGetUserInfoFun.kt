package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.UserInfoResult
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.toText

/**
 * How a getUserInfoFun call ended: the fetched profile, or the error that stopped it (null when
 * the request was dropped because its screen went away).
 */
class UserInfoFunResult(val result: UserInfoResult?, val error: Throwable?) {
    inline fun doOnFail(block: (Throwable?) -> Unit): UserInfoFunResult {
        if (result == null) block(error)
        return this
    }

    inline fun doOnSuccess(block: (UserInfoResult) -> Unit): UserInfoFunResult {
        result?.let(block)
        return this
    }
}

/**
 * Fetches the profile of account; a failed request also gets the global error handling.
 */
suspend fun getUserInfoFun(account: String?): UserInfoFunResult {
    var error: Throwable? = null
    val json = iPost.rxGetUserFull(account, "").getOrNull { _, _, t ->
        error = t
        false
    }
    return UserInfoFunResult(json?.let { UserInfoResult(it) }, error)
}

/** The avatar URL: the small photo. */
val UserInfo.user_url: String?
    get() = photo?.small_url

val UserInfo.username: String?
    get() = name

val UserInfo.fan_num: Int
    get() = fans_num

/** A blank nickname shows as the generic "other user" text. */
fun String.nicknameNotNull(): String = ifBlank { R.string.Chat_Other.toText() }
