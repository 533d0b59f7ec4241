/*
 * Opens the rank list for the current room on click. It starts the screen from the activity found
 * for anchorView, not from the room activity, and can add the single-top flag.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.RankListActivity

class RankListJumpClickListener(
    private val view: View,
    time: Int,
    intervalTime: Int,
    private val anchorView: View,
    private val isAddSingleTopFlag: Boolean,
    private val activity: BaseAudioRoomActivity,
) : OnPreventRepeatedClickListener(intervalTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The launch context comes from anchorView's activity extension; the room activity is used
        // only for the room id.
        val viewActivity = anchorView.activity
        viewActivity.startActivity(Intent(viewActivity, RankListActivity::class.java).apply {
            putExtra("roomId", activity.roomId)
            // With SINGLE_TOP, an existing RankListActivity already at the top gets this Intent
            // through onNewIntent instead of a new copy being created.
            if (isAddSingleTopFlag) {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        })
    }

}
