package com.zalrorel.winkchat.module.nearby.item

import android.content.Context
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.view.user.UserInfoActivity

/**
 * Opens the profile of a feed's author from the feed screens. A missing user or id opens nothing.
 */
object DynamicItemRouter {
    fun nav(context: Context, user: User?) {
        val id = user?.id ?: return
        context.startActivity(UserInfoActivity.Builder().setAccount(id).build(context))
    }
}
