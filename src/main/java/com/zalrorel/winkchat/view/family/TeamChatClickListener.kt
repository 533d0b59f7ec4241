/*
 * Click handler that opens TeamChatActivity for the loader's fid, titled with the family name,
 * starting it from whichever activity hosts clickJump.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.chatgroup.TeamChatActivity
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class TeamChatClickListener(
        private val v: View,
        private val time: Int,
        interval: Int,
        private val clickJump: View,
        private val isAddSingleTopFlag: Boolean,
        private val family: Family,
        private val parent: FamilyInfoLoader
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
    if (v == null) {
        uploadNullPointerException()
    }
    // If clickJump has no activity, the click does nothing.
    clickJump.activity?.apply {
        startActivity(Intent(this, TeamChatActivity::class.java).apply {
            // The label is needed because inside these apply blocks a bare parent would resolve to
            // the Activity's own parent.
            putExtra("team_id", this@TeamChatClickListener.parent.fid)
            putExtra("team_name", family.name)
            if (isAddSingleTopFlag) {
                // With this flag, an instance already on top of the task is reused rather than
                // stacked again.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        })
    }
    }
}
