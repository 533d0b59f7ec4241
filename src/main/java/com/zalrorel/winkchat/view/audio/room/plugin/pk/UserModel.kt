package com.zalrorel.winkchat.view.audio.room.plugin.pk

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * The signed-in user, as kept by UserManager.
 */
object UserModel {
    @JvmStatic
    fun getUserStatic(): UserInfo? = UserManager.getInstance().userInfo
}
