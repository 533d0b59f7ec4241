/*
 * Opens HeadPreviewActivity with the viewed user's large avatar URL when the avatar is tapped.
 * Where the platform allows it, the avatar view is shared in a scene transition. The tap interval
 * goes to OnPreventRepeatedClickListener, and the activity comes from the UserInfoDataBlock passed
 * in.
 */
package com.zalrorel.winkchat.view.user

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.HeaderView

class HeadPreviewClickListener(
    private val view: View,
    private val time: Int,
    interval: Int,
    private val info: UserInfo,
    private val block: UserInfoDataBlock,
) : OnPreventRepeatedClickListener(interval) {

    /**
     * isSelf is always sent as false, and a missing photo or big_url sends an empty string as url.
     */
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val intent = Intent(block.activity, HeadPreviewActivity::class.java)
        intent.putExtra("isSelf", false)
        intent.putExtra("url", info.photo?.big_url ?: "")
        // Scene transitions need API 21. The shared element is the avatar HeaderView under the
        // name avatarTransition, which is the name the target view needs for the shared-element
        // animation to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            block.activity.startActivity(
                intent,
                ActivityOptions.makeSceneTransitionAnimation(
                    block.activity,
                    Pair(
                        block.activity.findViewById<HeaderView>(R.id.avatar),
                        "avatarTransition"
                    )
                ).toBundle()
            )
        } else
            block.activity.startActivity(intent)
    }
}
