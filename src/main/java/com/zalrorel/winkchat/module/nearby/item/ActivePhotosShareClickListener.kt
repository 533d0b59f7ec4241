/*
 * Opens the share dialog for the feed shown in ActivePhotosActivity, passing its id, author name
 * and text.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * Only time1 reaches the repeat-click guard.
 */
class ActivePhotosShareClickListener(v: View, time: Int, time1: Int, private val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported, so the share dialog still opens.
        if (v == null) uploadNullPointerException()
        // Reads bean.user.name with no null check, so the bean must carry its author.
        ShareRoomDialog.showMessageDialog(activity, activity.bean.id, activity.bean.user.name, activity.bean.text)
    }

}
