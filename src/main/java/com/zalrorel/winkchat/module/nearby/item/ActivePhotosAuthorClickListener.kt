/*
 * Click handler that opens the profile screen for the author of the feed item shown in the owning
 * ActivePhotosActivity.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoActivity

class ActivePhotosAuthorClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        // Reads user_id at tap time, so it follows whatever bean the activity currently holds.
        activity.startActivity(UserInfoActivity.Builder().setAccount(activity.bean.user_id).build(activity))
    }

}
