/*
 * Draws a two-team PK on top of BasePkFragment: a detail dialog with a score bar and paired player
 * rows, a compact strip showing the team totals, and the result screen once the PK ends.
 * getDialogView splits roomPk.players into redList (team 1) and blueList (team 2), sums each
 * side's scores, and sizes the red bar by the red share of the total. It then hands both lists to
 * a row adapter. voteChange applies an incoming vote to the current pk and rebinds those rows.
 * closePk switches the dialog to victory, defeat or draw and posts a notice into the room's
 * message list.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setMaxHeight
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.theWidth
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.opensource.svgaplayer.SVGAImageView

class TeamPkFragment : BasePkFragment() {

    /**
     * Resolved once, when the fragment is constructed; it is the full width of the score bar, and
     * the red bar's target width is computed as a share of it.
     */
    val dp246 = R.dimen.dp246.toDimen()

    /**
     * Team-1 players for the dialog rows, rebuilt on every getDialogView call and padded with
     * nulls to match blueList's length; the adapter is given this same list object.
     */
    val redList = ArrayList<RoomPk.RoomPKPlayer?>()

    /**
     * Team-2 counterpart of redList, rebuilt and padded in the same pass so that row i pairs
     * redList[i] with blueList[i].
     */
    val blueList = ArrayList<RoomPk.RoomPKPlayer?>()


    /**
     * Builds a new dialog body on each call, so it rereads roomPk and resets both team lists
     * first; returns the inflated layout capped at 383dp high.
     */
    override fun getDialogView(dialogRootView: ViewGroup): View {

        // Applied only in the both-teams-scored rows, and only to the row whose user id equals the
        // current user's id; every other row in that mode has its avatar frame background cleared.
        var blueTeamDialogBackground = ShapeAndSelectUtil.createShape(dialogRootView.context, "#FF6A96,#FF3D5B,0-10")

        dialogRootView.findViewById<ImageView>(R.id.ivDialog).setImageResource(R.mipmap.img_tc)

        // Clearing before refilling keeps players from a previous call from piling up; null
        // players are dropped, and players whose team is neither 1 nor 2 land in neither list.
        redList.clear()
        redList.addAllNotNull(roomPk?.players?.filterNotNull()?.filter { it.team == 1})
        blueList.clear()
        blueList.addAllNotNull(roomPk?.players?.filterNotNull()?.filter { it.team == 2})

        // A null score counts as 0, so a team with no players or no scores sums to 0, and that
        // routes it into one of the zero cases below.
        var redSum = 0
        redList.forEach {
            redSum += it?.score?: 0
        }
        var blueSum = 0
        blueList.forEach {
            blueSum += it?.score?: 0
        }
        // pad the shorter team with empty slots so both columns have the same length
        val maxSize = maxOf(redList.size, blueList.size)
        // For example, 3 red and 1 blue player give maxSize 3, so blue gets 2 nulls and both lists
        // have 3 entries; the lists already at maxSize get none.
        repeat(maxSize - redList.size) {
            redList.add(null)
        }
        repeat(maxSize - blueList.size) {
            blueList.add(null)
        }

        // The when below handles four score cases in order: both zero, red zero, blue zero, then
        // both positive. The order matters, because the both-zero case must be caught before
        // either single-zero case.
        return View.inflate(dialogRootView.context, R.layout.layout_team_pk, null).apply {
            findViewById<TextView>(R.id.tvRedNumber).text = redSum.toString()
            findViewById<TextView>(R.id.tvBlueNumber).text = blueSum.toString()
            when {

                // With no votes on either side, the red bar animates to half of dp246, leaving the
                // bar split evenly.
                redSum == 0 && blueSum == 0 -> {
                    // 0  0
                    ValueAnimator.ofInt(findViewById<ImageView>(R.id.ivProgressRed).theWidth, (dp246 / 2).toInt()).apply {
                        // Each width animation runs for 100 ms, starting from the bar's current
                        // width rather than from 0.
                        duration = 100
                    }.apply {
                        // Each animation frame writes the animated int into the red bar's
                        // layoutParams width; reassigning layoutParams is what makes the view lay
                        // out again with the new width.
                        addUpdateListener { animation ->
                            val layoutParams = findViewById<ImageView>(R.id.ivProgressRed).layoutParams
                            layoutParams.width = animation.animatedValue.toString().toInt()
                            findViewById<ImageView>(R.id.ivProgressRed).layoutParams = layoutParams
                        }

                    }.setListener(null).start()

                    // The width is also set directly here, so this case does not depend on the
                    // animation reaching its end value.
                    findViewById<ImageView>(R.id.ivProgressRed).theWidth = (dp246 / 2).toInt()
                    findViewById<ImageView>(R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6,0,5.6,0")
                    findViewById<ImageView>(R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-0,5.6,0,5.6")


                }
                // Reached only when blueSum is positive; the red bar shrinks to 0 and the blue
                // background gets a different corner spec from the other cases.
                redSum == 0 -> {
                    //0    n
                    ValueAnimator.ofInt(findViewById<ImageView>(R.id.ivProgressRed).theWidth, 0).apply {
                        duration = 100
                    }.apply {
                        addUpdateListener { animation ->
                            val layoutParams = findViewById<ImageView>(R.id.ivProgressRed).layoutParams
                            layoutParams.width = animation.animatedValue.toString().toInt()
                            findViewById<ImageView>(R.id.ivProgressRed).layoutParams = layoutParams


                        }

                    }.setListener(null).start()


                    findViewById<ImageView>(R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6,0,5.6,0")
                    findViewById<ImageView>(R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-5.6")

                }
                // Reached only when redSum is positive; the red bar grows to the full dp246.
                blueSum == 0 -> {
                    //n   0

                    ValueAnimator.ofInt(findViewById<ImageView>(R.id.ivProgressRed).theWidth, dp246.toInt()).apply {
                        duration = 100
                    }.apply {
                        addUpdateListener { animation ->
                            val layoutParams = findViewById<ImageView>(R.id.ivProgressRed).layoutParams
                            layoutParams.width = animation.animatedValue.toString().toInt()
                            findViewById<ImageView>(R.id.ivProgressRed).layoutParams = layoutParams


                        }

                    }.setListener(null).start()
                    findViewById<ImageView>(R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6")
                    findViewById<ImageView>(R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-0,5.6,0,5.6")
                }
                else -> {

                    // The red share of the combined score, truncated to an int. For example, red
                    // 30 and blue 10 give 0.75; if dp246 were 246 px, the width would be 184
                    // (184.5 truncated). Both sums are positive here, so the division is never by
                    // zero.
                    val width = (dp246 * (redSum.toFloat() / (redSum + blueSum))).toInt()

                    ValueAnimator.ofInt(findViewById<ImageView>(R.id.ivProgressRed).theWidth, width).apply {
                        duration = 100
                    }.apply {
                        addUpdateListener { animation ->
                            val layoutParams = findViewById<ImageView>(R.id.ivProgressRed).layoutParams
                            layoutParams.width = animation.animatedValue.toString().toInt()
                            findViewById<ImageView>(R.id.ivProgressRed).layoutParams = layoutParams


                        }

                    }.setListener(null).start()
                    findViewById<ImageView>(R.id.ivProgressRed).setBackgroundEx("#FF405E,#FF88AA,90-5.6,0,5.6,0")
                    findViewById<ImageView>(R.id.ivProgressBlue).setBackgroundEx("#1072FF,#33C8FF,90-0,5.6,0,5.6")

                }
            }
            // Passes the padded lists as two columns, together with the constant 2; each row is
            // drawn from item_team_pk.
            findViewById<RecyclerView>(R.id.recyclerView).setOrientationAdapter(
                object : BaseDDAdapter<RoomPk.RoomPKPlayer>(redList, blueList) {
                    // Reads redSum and blueSum from the enclosing call, so every row follows the
                    // same four-way case split as the score bar.
                    override fun loadViews(data: RoomPk.RoomPKPlayer, holder: BaseDDAdapter<RoomPk.RoomPKPlayer>.ViewHolder, position: Int) {

                        // Holders are recycled, so all ten views are shown first on every bind.
                        // Each branch then sets them again, which keeps one row's state from
                        // leaking into another.
                        arrayOf<View>(holder.findViewById(R.id.ivRedHg), holder.findViewById(R.id.sivRed),
                                holder.findViewById(R.id.ivBlueHg), holder.findViewById(R.id.sivBlue),
                                holder.findViewById(R.id.ivRed), holder.findViewById(R.id.ivRedAvatar),
                                holder.findViewById(R.id.ivBlue), holder.findViewById(R.id.ivBlueAvatar),
                                holder.findViewById(R.id.tvRedNumber), holder.findViewById(R.id.tvBlueNumber)).forEach { it.show = true }


                        // In this both-zero mode, only the line image and the avatar stay visible
                        // on the player's side; crowns, SVGA views and both score texts are hidden
                        // after the per-team setup below.
                        if (redSum == 0 && blueSum == 0) {

                            // Team 1 fills the red half of the row and any other team fills the
                            // blue half; the first row (position 0) gets a different line image
                            // from the rows after it.
                            if (data.team == 1) {
                                holder.findViewById<TextView>(R.id.tvRedNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivRed).setImageResource(
                                        if (position == 0) R.mipmap.line_red6 else R.mipmap.line_red7
                                )
                                holder.findViewById<ImageView>(R.id.ivRedAvatar).loadAvatar(data.user?.icon)
                            } else {
                                holder.findViewById<TextView>(R.id.tvBlueNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivBlue).setImageResource(
                                        if (position == 0) R.mipmap.line_blue6 else R.mipmap.line_blue7
                                )
                                holder.findViewById<ImageView>(R.id.ivBlueAvatar).loadAvatar(data.user?.icon)
                            }
                            arrayOf<View>(holder.findViewById(R.id.ivRedHg), holder.findViewById(R.id.sivRed),
                                    holder.findViewById(R.id.ivBlueHg), holder.findViewById(R.id.sivBlue),
                                    holder.findViewById(R.id.tvRedNumber), holder.findViewById(R.id.tvBlueNumber)
                            ).forEach { it.show = false }

                        } else if (redSum == 0) {

                            // With only blue scoring, a red row also hides its blue line, avatar
                            // and score. The shared hide step below then hides both score texts in
                            // every row.
                            if (data.team == 1) {
                                holder.findViewById<TextView>(R.id.tvRedNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivRed).setImageResource(
                                        if (position == 0) R.mipmap.line_red9 else R.mipmap.line_red6
                                )
                                holder.findViewById<ImageView>(R.id.ivRedAvatar).loadAvatar(data.user?.icon)
                                // These hides apply only to red rows in this mode; blue rows keep
                                // ivBlue and ivBlueAvatar visible.
                                holder.findViewById<ImageView>(R.id.ivBlue).show = false
                                holder.findViewById<ImageView>(R.id.ivBlueAvatar).show = false
                                holder.findViewById<TextView>(R.id.tvBlueNumber).show = false
                            } else {
                                holder.findViewById<TextView>(R.id.tvBlueNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivBlue).setImageResource(
                                        if (position == 0) R.mipmap.line_blue6 else R.mipmap.line_blue7
                                )
                                holder.findViewById<ImageView>(R.id.ivBlueAvatar).loadAvatar(data.user?.icon)
                            }
                            arrayOf<View>(holder.findViewById(R.id.ivRedHg), holder.findViewById(R.id.sivRed),
                                    holder.findViewById(R.id.ivBlueHg), holder.findViewById(R.id.sivBlue),
                                    holder.findViewById(R.id.tvRedNumber), holder.findViewById(R.id.tvBlueNumber)
                            ).forEach { it.show = false }
                        } else if (blueSum == 0) {

                            // Mirror of the red-zero mode. Here it is the blue rows that hide the
                            // red line, avatar and score, and the first blue row uses line_blue9.
                            if (data.team == 1) {
                                holder.findViewById<TextView>(R.id.tvRedNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivRed).setImageResource(
                                        if (position == 0) R.mipmap.line_red6 else R.mipmap.line_red7
                                )
                                holder.findViewById<ImageView>(R.id.ivRedAvatar).loadAvatar(data.user?.icon)
                            } else {
                                holder.findViewById<TextView>(R.id.tvBlueNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivBlue).setImageResource(
                                        if (position == 0) R.mipmap.line_blue9 else R.mipmap.line_blue6
                                )
                                holder.findViewById<ImageView>(R.id.ivBlueAvatar).loadAvatar(data.user?.icon)
                                holder.findViewById<ImageView>(R.id.ivRedAvatar).show = false
                                holder.findViewById<ImageView>(R.id.ivRed).show = false
                                holder.findViewById<TextView>(R.id.tvRedNumber).show = false

                            }
                            arrayOf<View>(holder.findViewById(R.id.ivRedHg), holder.findViewById(R.id.sivRed),
                                    holder.findViewById(R.id.ivBlueHg), holder.findViewById(R.id.sivBlue),
                                    holder.findViewById(R.id.tvRedNumber), holder.findViewById(R.id.tvBlueNumber)
                            ).forEach { it.show = false }
                        } else {
                            // Both teams have scored: each row shows its side's line image, avatar
                            // and score, and the shared step below shows the crowns, SVGA views
                            // and both score texts.
                            if (data.team == 1) {
                                holder.findViewById<TextView>(R.id.tvRedNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivRed).setImageResource(R.mipmap.line_red1)
                                holder.findViewById<ImageView>(R.id.ivRedAvatar).loadAvatar(data.user?.icon)
                                // Red rows always clear the avatar frame background, so a
                                // highlight left from a recycled blue row does not carry over.
                                holder.findViewById<FrameLayout>(R.id.flAvatar).setBackgroundResource(0)


                            } else {
                                holder.findViewById<TextView>(R.id.tvBlueNumber).text = data.score.toString()
                                holder.findViewById<ImageView>(R.id.ivBlue).setImageResource(R.mipmap.line_blue1)
                                holder.findViewById<ImageView>(R.id.ivBlueAvatar).loadAvatar(data.user?.icon)


                                // Highlights the avatar frame only for the signed-in user's own
                                // blue row; otherwise it is cleared, for the same recycling
                                // reason.
                                if (data.user?.id == UserModel.getUserStatic()?.id) {
                                    holder.findViewById<FrameLayout>(R.id.flAvatar).setBackground(blueTeamDialogBackground)
                                } else {
                                    holder.findViewById<FrameLayout>(R.id.flAvatar).setBackgroundResource(0)
                                }
                            }
                            arrayOf<View>(holder.findViewById(R.id.ivRedHg), holder.findViewById(R.id.sivRed),
                                    holder.findViewById(R.id.ivBlueHg), holder.findViewById(R.id.sivBlue),
                                    holder.findViewById(R.id.tvRedNumber), holder.findViewById(R.id.tvBlueNumber)
                            ).forEach { it.show = true }

                        }
                    }

                    // Every row uses the same layout, whether or not data is null.
                    override fun getLayoutId(data: RoomPk.RoomPKPlayer?): Int {
                        return R.layout.item_team_pk
                    }

                    // Supplies a holder whose own loadViews receives nullable data and drives the
                    // per-row effect views, separately from the adapter-level loadViews above.
                    override fun getViewHolderCreate(itemView: View): ViewHolder? {
                        return object : ViewHolder(itemView) {
                            override fun loadViews(data: RoomPk.RoomPKPlayer?, position: Int) {
                                // A null player or gift list counts as 0 gifts. More than 50 gifts
                                // makes 4 the third argument of each showSvga call below;
                                // otherwise null is passed.
                                val size = data?.gift?.size?:0
                                when {
                                    // A null pkLevel counts as 0, so only players with a positive
                                    // level get effects. A null pkLoop becomes "" and a null level
                                    // becomes 1 when passed to showSvga.
                                    data?.pkLevel?:0 > 0 -> {
                                        // Three blocks are chained to showDelay with left and
                                        // right. Each block clears the effect background and
                                        // starts pkLoop on the red view, the blue view, or both.
                                        findViewById<ImageView>(R.id.sivRedEffect).showDelay {
                                            findViewById<ImageView>(R.id.sivRedEffect).setBackgroundEx("#00000000")
                                            findViewById<SVGAImageView>(R.id.sivRedEffect).run {
                                                showSvga(data?.pkLoop?:"", data?.pkLevel?:1, if(size > 50) 4 else null)
                                            }
                                        } left {
                                            findViewById<ImageView>(R.id.sivBlueEffect).setBackgroundEx("#00000000")
                                            findViewById<SVGAImageView>(R.id.sivBlueEffect).run {
                                                showSvga(data?.pkLoop?:"", data?.pkLevel?:1, if(size > 50) 4 else null)
                                            }
                                        } right {
                                            findViewById<ImageView>(R.id.sivRedEffect).setBackgroundEx("#00000000")
                                            findViewById<ImageView>(R.id.sivBlueEffect).setBackgroundEx("#00000000")
                                            findViewById<SVGAImageView>(R.id.sivRedEffect).run {
                                                showSvga(data?.pkLoop?:"", data?.pkLevel?:1, if(size > 50) 4 else null)
                                            }
                                            findViewById<SVGAImageView>(R.id.sivBlueEffect).run {
                                                showSvga(data?.pkLoop?:"", data?.pkLevel?:1, if(size > 50) 4 else null)
                                            }

                                        }
                                        findViewById<ImageView>(R.id.sivRedEffect).show = true
                                        findViewById<ImageView>(R.id.sivBlueEffect).show = true
                                        findViewById<ImageView>(R.id.sivRedEffect).show = true
                                        findViewById<ImageView>(R.id.sivBlueEffect).show = true
                                    }
                                    // A level-0 team-1 player hides both effect views and calls
                                    // showSvga with an empty name on the red one.
                                    data?.team?:0 == 1 -> {
                                        findViewById<ImageView>(R.id.sivRedEffect).setBackgroundEx("#00000000")

                                        findViewById<ImageView>(R.id.sivBlueEffect).show = false
                                        findViewById<ImageView>(R.id.sivRedEffect).show = false
                                        findViewById<SVGAImageView>(R.id.sivRedEffect).run {
                                            showSvga("")
                                        }
                                    }
                                    else -> {
                                        findViewById<ImageView>(R.id.sivBlueEffect).setBackgroundEx("#00000000")
                                        findViewById<ImageView>(R.id.sivRedEffect).show = false
                                        findViewById<ImageView>(R.id.sivBlueEffect).show = false
                                        findViewById<SVGAImageView>(R.id.sivBlueEffect).run {
                                            showSvga("")
                                        }
                                    }
                                }
                            }

                        }
                    }

                }, 2)
        }.apply {
            // Bounds the dialog body to 383dp however many padded rows the list has.
            setMaxHeight(383.dp().toInt())
        }
    }



    /**
     * Compact strip height, taken from the dp67 dimension.
     */
    override fun getSmallViewHeight(): Int {

        return R.dimen.dp67.toDimenInt()
    }


    /**
     * Sets the title image, then builds the strip in code rather than from a layout: a centered VS
     * image at the top and the two team totals at the bottom corners.
     */
    override fun getSmallView(rootView: View): View {
        rootView.findViewById<ImageView>(R.id.ivTitle).setImageResource(R.mipmap.img_tc)
        return FrameLayout(rootView.context).apply {
            addView(
                    ImageView(context).apply {

                        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, for both width and height.
                        layoutParams = FrameLayout.LayoutParams(-2, -2).apply {

                            topMargin = R.dimen.dp14.toDimenInt()
                            gravity = Gravity.CENTER_HORIZONTAL
                            rightMargin = R.dimen.dp5.toDimenInt()
                            leftMargin = R.dimen.dp5.toDimenInt()
                        }
                        setImageResource(R.mipmap.img_vs)
                    }
            )
            // Computed once and reused, so both totals sit the same distance in from their edges
            // and up from the bottom.
            val leftMargin = R.dimen.dp16.toDimenInt()
            val bottomMargin = R.dimen.dp9.toDimenInt()
            addView(TextView(context).apply {
                layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    this.leftMargin = leftMargin
                    this.bottomMargin = bottomMargin
                    gravity = Gravity.BOTTOM
                }
                textSize = 10f
                setTextColor("#FF4161".toColor())

                id = com.cuechat.voice.group.R.id.tvLeft
                // Summed straight from roomPk, not from redList; null players are skipped, and a
                // missing pk or player list shows "0".
                text =  (roomPk?.players?.sumOf { if(it != null && it.team == 1) it.score else 0 } ?: 0).toString()
            })
            addView(TextView(context).apply {
                layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    // The left margin value is reused as the right margin so that the blue total
                    // mirrors the red one.
                    this.rightMargin = leftMargin
                    this.bottomMargin = bottomMargin
                    gravity = Gravity.BOTTOM or Gravity.RIGHT
                }
                textSize = 10f
                setTextColor("#FF4161".toColor())

                id = com.cuechat.voice.group.R.id.tvRight
                // Same sum as the red total, but for team 2.
                text =  (roomPk?.players?.sumOf { if(it != null && it.team == 2) it.score else 0 } ?: 0).toString()
            })
        }
    }



    /**
     * Does nothing while the fragment has no view or no roomPk. Otherwise it updates the pk in
     * place and then rebinds the list.
     */
    override fun voteChange(vote: RoomPkVote) {
        main {
            // apply the vote to this pk's players and refresh the list
            view?.apply {
                roomPk?.run {
                    // The vote carries one player's new total (no message carries a whole pk): it
                    // is applied to this pk's players, team lists, totals and score bar.
                    TeamPkVoteUpdate(this@TeamPkFragment, vote).applyTo(this)
                    applyVote(vote)
                }
                // Full rebind, because one vote can change the score mode and so the look of every
                // row, not just the voter's.
                findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * Uses requireView, which throws if the fragment has no view. Apart from the close icon, every
     * change goes either to the fragment's own view or to the dialogView passed in.
     */
    override fun closePk(pk: RoomPk, dialogView: View) {

        // After the PK ends, the close icon is shown in place of the close text; it closes the dialog.
        requireView().findViewById<ImageView>(R.id.ivClose).apply {
            show = true
            // The icon is given to its own click listener together with this fragment and the
            // values 500 and 500.
            setOnClickListener(TeamPkClosePkClickListener(this, 500, 500, this@TeamPkFragment))
        }
        requireView().findViewById<TextView>(R.id.tvClose).show = false
        // Rebinds the rows so they are redrawn with the pk's final state.
        dialogView.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        requireView().findViewById<ImageView>(R.id.ivDialog)?.setImageResource(R.mipmap.img_tcr)
        requireView().findViewById<TextView>(R.id.tvTimeDialog)?.show = false

        // Separate from redList and blueList: these come from the finished pk argument, are not
        // padded, and are used only to name the winners.
        val teamRedList = pk.players?.filterNotNull()?.filter { it.team == 1}
        val teamBlueList = pk.players?.filterNotNull()?.filter { it.team == 2}
        // 1 means red won and 2 means blue won; any other value, including null, is treated as a
        // draw, with no crown and no victory animation on either side.
        when(pk.winteam) {
            1 -> {

                dialogView.findViewById<TextView>(R.id.tvRed).text = getString(R.string.Live_Victory)
                dialogView.findViewById<TextView>(R.id.tvBlue).text = getString(R.string.Live_Defeat)
                dialogView.findViewById<ImageView>(R.id.ivRedHg).show = true
                dialogView.findViewById<ImageView>(R.id.ivBlueHg).show = false
                dialogView.findViewById<SVGAImageView>(R.id.sivRed).showSvga("victory2", -1)
                dialogView.findViewById<SVGAImageView>(R.id.sivRed).show = true
                dialogView.findViewById<SVGAImageView>(R.id.sivBlue).show = false
            }
            2 -> {
                dialogView.findViewById<TextView>(R.id.tvRed).text = getString(R.string.Live_Defeat)
                dialogView.findViewById<TextView>(R.id.tvBlue).text = getString(R.string.Live_Victory)
                dialogView.findViewById<ImageView>(R.id.ivBlueHg).show = true
                dialogView.findViewById<ImageView>(R.id.ivRedHg).show = false
                dialogView.findViewById<SVGAImageView>(R.id.sivBlue).showSvga("victory2", -1)
                dialogView.findViewById<SVGAImageView>(R.id.sivRed).show = false
                dialogView.findViewById<SVGAImageView>(R.id.sivBlue).show = true
            }
            else -> {
                dialogView.findViewById<TextView>(R.id.tvRed).text = getString(R.string.Live_Draw)
                dialogView.findViewById<TextView>(R.id.tvBlue).text = getString(R.string.Live_Draw)
                dialogView.findViewById<ImageView>(R.id.ivBlueHg).show = false
                dialogView.findViewById<ImageView>(R.id.ivRedHg).show = false
                dialogView.findViewById<SVGAImageView>(R.id.sivRed).show = false
                dialogView.findViewById<SVGAImageView>(R.id.sivBlue).show = false
            }
        }

        // A win produces a sentence naming the winning team and its members, and a draw produces a
        // single fixed string.
        val def = if(pk.winteam == 1 || pk.winteam == 2) {
            StringBuilder(getString(R.string.Live_ThisTimeTeamCharmPkOverHeadTip)).append(if(pk.winteam == 1) getString(R.string.Live_RedTeam) else getString(R.string.Live_BlueTeam))
                    .append(getString(R.string.Live_TeamMemberHeadLabel)).apply {

                        (if(pk.winteam == 1) teamRedList else teamBlueList)?.forEach {
                            // A player with no user or no name appends nothing before the
                            // separator.
                            append(it?.user?.name)
                            append("、")
                        }
                        // Drops the final separator. For example, members A and B build "A、B、",
                        // which becomes "A、B".
                        deleteCharAt(length - 1)
                    }
                    .append(getString(R.string.Live_TeamMemberWinEndLabel)).toString()
        } else {
            getString(R.string.Live_ThisTimeTeamCharmPkOverTip)
        }

        // The notice is posted only when a RoomInfoManager instance exists; then the text is
        // wrapped as a NOTICE ChatMessage and added to the room's message list.
        RoomInfoManager.getInstance()?.run {
            val model: ChatMessage = ChatMessage(null, false)
            val ms = NoticeContent(
                    def
            )

            model.setMessage(MessageType.NOTICE, ms)
            roomMessageManager?.addMsg(model)

            // Called after the notice is added, with true and an empty string.
            notifyMuteListChange(true, "")
        }

    }

}
