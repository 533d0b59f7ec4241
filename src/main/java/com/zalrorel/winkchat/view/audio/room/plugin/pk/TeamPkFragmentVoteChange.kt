/*
 * Applies a vote update to the current team PK: it writes the vote's score onto the matching
 * player, refreshes the dialog list when the dialog is showing, and rewrites the small view's left
 * and right totals as the score sums of team 1 and team 2.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote

/**
 * 投票變化
 */
suspend fun TeamPkFragment.applyVote(vote: RoomPkVote) {
    val pk = roomPk ?: return
    run {
        // apply the vote to the matching player; null when no player matches
        pk.players?.firstOrNull { it?.user?.id == vote.player_id }?.let { it.score = vote.scope }
    } ?: return
    if (dialogIsShow) {
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter?.notifyDataSetChanged()
    }
    smallView.findViewById<TextView>(com.cuechat.voice.group.R.id.tvLeft)
        .setText((pk.players?.sumOf {
            if (it != null && it.team == 1) {
                it.score
            } else 0
        } ?: 0).toString())
    smallView.findViewById<TextView>(com.cuechat.voice.group.R.id.tvRight)
        .setText((pk.players?.sumOf {
            if (it != null && it.team == 2) {
                it.score
            } else 0
        } ?: 0).toString())
}
