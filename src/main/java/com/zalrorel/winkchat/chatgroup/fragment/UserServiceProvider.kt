/*
 * Supplies the NIM UserService by asking NIMClient for it on every call, as a no-argument function
 * object.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService

internal object UserServiceProvider : () -> UserService {
    override fun invoke(): UserService {
        return NIMClient.getService(UserService::class.java)
    }
}
