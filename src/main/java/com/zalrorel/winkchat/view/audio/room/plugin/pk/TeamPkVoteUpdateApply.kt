/*
 * Applies one team PK vote to the fragment's red and blue player lists, then redraws the vote
 * progress bar if the dialog is open. The lists are seeded from the room's players on first use,
 * the voter's score and timestamp are updated, and both lists are re-sorted. Team totals then set
 * the animated width of the red bar and the two number labels, on the main thread.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.withMain
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.getTheWidth
import com.zalrorel.winkchat.utils.extend.setTheWidth
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.view.audio.room.model.RoomPk

/**
 * Suspends only inside withMain. The fragment's lists are changed whether or not the dialog is
 * open, but views are touched only when it is open.
 */
suspend fun TeamPkVoteUpdate.applyTo(roomPk: RoomPk) {

    // Each list is seeded only while empty, so a list that already has entries is not refreshed
    // from roomPk. Team 1 seeds red and team 2 seeds blue.
    if (fragment.redList.isEmpty()) {
        fragment.redList.addAllNotNull(roomPk.players?.filter { it?.team == 1 })
    }
    if (fragment.blueList.isEmpty()) {
        fragment.blueList.addAllNotNull(roomPk.players?.filter { it?.team == 2 })
    }

    // Red is searched first, so an id found in both lists resolves to the red entry.
    val player =
        fragment.redList.find { it?.user?.id == vote.player_id } ?: fragment.blueList.find {
            it?.user?.id == vote.player_id
        }

    // A vote whose player is in neither list changes nothing: no sort and no redraw.
    if (player == null) return

    // This timestamp is the tie-breaker in the sorts below.
    player.time = System.currentTimeMillis()

    // The vote's scope replaces the score; it is not added to it.
    player.score = vote.scope

    // Sorts by score descending, with null entries and null scores counted as 0. Equal scores put
    // the earlier time first: with a score of 5 at time 100 and a score of 5 at time 200, the one
    // at time 100 comes first.
    fragment.redList.sortWith(Comparator { t, t2 ->
        when {
            (t2?.score ?: 0) > (t?.score ?: 0) -> 1
            (t2?.score ?: 0) < (t?.score ?: 0) -> -1
            else -> if ((t2?.time ?: 0) < (t?.time ?: 0)) 1
            else if ((t2?.time ?: 0) == (t?.time ?: 0)) 0
            else -1
        }
    })
    // Blue uses the same ordering as red.
    fragment.blueList.sortWith(Comparator { t, t2 ->
        when {
            (t2?.score ?: 0) > (t?.score ?: 0) -> 1
            (t2?.score ?: 0) < (t?.score ?: 0) -> -1
            else -> if ((t2?.time ?: 0) < (t?.time ?: 0)) 1
            else if ((t2?.time ?: 0) == (t?.time ?: 0)) 0
            else -1
        }
    })

    // When the dialog is hidden, the sorted lists and new score are still kept; only the drawing
    // is skipped.
    if (!fragment.dialogIsShow) return

    // Null entries add 0 to the team total.
    val redSum = fragment.redList.sumOf {
        it?.score ?: 0
    }
    val blueSum = fragment.blueList.sumOf {
        it?.score ?: 0
    }

    // The animation and label updates run inside withMain.
    withMain {
        when {
            // With no votes on either side, the red bar goes to half of dp246, which splits the
            // bar evenly.
            redSum == 0 && blueSum == 0 -> {
                ValueAnimator.ofInt(
                    fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).getTheWidth(),
                    (fragment.dp246 / 2).toInt()
                ).apply {
                    setDuration(100).addUpdateListener {
                        (it.animatedValue as? Int)?.let { width ->
                            this@applyTo.fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setTheWidth(width)
                        }
                    }
                    setListener(null).start()
                }
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6,0,5.6,0")
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-0,5.6,0,5.6")
            }

            // With red at 0, the red bar shrinks to 0 width, and the blue background gets a
            // different shape string than in the other branches.
            redSum == 0 -> {
                ValueAnimator.ofInt(
                    fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).getTheWidth(),
                    0
                ).apply {
                    setDuration(100).addUpdateListener {
                        (it.animatedValue as? Int)?.let { width ->
                            this@applyTo.fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setTheWidth(width)
                        }
                    }
                    setListener(null).start()
                }
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6,0,5.6,0")
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-5.6")
            }

            // With blue at 0, the red bar takes the full dp246 width.
            blueSum == 0 -> {
                ValueAnimator.ofInt(
                    fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).getTheWidth(),
                    fragment.dp246.toInt()
                ).apply {
                    setDuration(100).addUpdateListener {
                        (it.animatedValue as? Int)?.let { width ->
                            this@applyTo.fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setTheWidth(width)
                        }
                    }
                    setListener(null).start()
                }
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6")
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-0,5.6,0,5.6")
            }

            else -> {
                // Otherwise red's share of dp246 is its share of all votes, truncated by toInt.
                // For example, red 30 and blue 10 give three quarters of dp246.
                ValueAnimator.ofInt(
                    fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).getTheWidth(),
                    (fragment.dp246 * (redSum.toFloat() / (redSum + blueSum))).toInt()
                ).apply {
                    setDuration(100).addUpdateListener {
                        (it.animatedValue as? Int)?.let { width ->
                            this@applyTo.fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setTheWidth(width)
                        }
                    }
                    setListener(null).start()
                }
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6,0,5.6,0")
                fragment.dialogView.findViewById<ImageView>(com.zalrorel.winkchat.R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-0,5.6,0,5.6")
            }
        }
        // Both labels show the raw team totals as plain integers.
        fragment.dialogView.findViewById<TextView>(com.zalrorel.winkchat.R.id.tvRedNumber).text =
            redSum.toString()
        fragment.dialogView.findViewById<TextView>(com.zalrorel.winkchat.R.id.tvBlueNumber).text =
            blueSum.toString()
    }

}
