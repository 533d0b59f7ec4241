/*
 * Click listener with repeat protection, using the interval given to its base class, that opens
 * the profile of the feed's user through the row holder.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UserInfoClickListener(private val view: View, private val time: Int, interval: Int, private val holder: NearbyListViewHolder, private val user: User) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported; the profile is still opened.
        if (v == null) uploadNullPointerException()
        holder.dumpFriendInfo(user.id!!)
    }
}
