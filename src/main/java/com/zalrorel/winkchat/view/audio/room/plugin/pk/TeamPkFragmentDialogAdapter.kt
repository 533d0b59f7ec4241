/*
 * Binds the team PK dialog's player grid by interleaving the fragment's redList and blueList, so
 * even positions show red-list players and odd positions blue-list players. Each row shows avatar,
 * score and name, plus either an escape badge for a player who left or a send-gift button. Clicks
 * look the player up by position again when they happen. While the PK is closed, a click only
 * cancels the dialog's pending auto-close countdown. Otherwise it opens the gift dialog for that
 * player.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.getBaseActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_fragment_pk2.*

class TeamPkFragmentDialogAdapter(
    val fragment: TeamPkFragment,
    val red: Int,
    val blue: Int,
    val dialogRootView: ViewGroup,
    val sendGiftDrawable: Drawable
) : RecyclerView.Adapter<BaseLtViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLtViewHolder {
        return BaseLtViewHolder(
            View.inflate(
                dialogRootView.context,
                R.layout.item_fragment_pk2, null
            )
        )
    }

    override fun getItemCount(): Int {
        return fragment.redList.size + fragment.blueList.size
    }

    override fun onBindViewHolder(h: BaseLtViewHolder, position: Int) {
        h.apply {
            val v = viewFind as LayoutContainer
            // Parity picks the list and position / 2 picks the index, so position 5 reads
            // blueList[2] and position 4 reads redList[2]. A null entry hides the row instead of
            // binding it.
            val player =
                (if (position % 2 == 0) fragment.redList[position / 2] else fragment.blueList[position / 2]) ?: run {
                    itemView.setShow(false)
                    return@apply
                }
            itemView.setShow(true)
            // The colour follows player.team, not the list the player came from: team 1 gets the
            // pink-red tone and any other value gets the blue one.
            v.ivHeadPk.setBackgroundEx(if (player.team == 1) "#FF5277" else "#27ABFF")
            v.tvNumberPk.text = player.score.toString()
            v.ivHeadPk.loadUrlNew(
                "https://api.app.example/v1/redirect/avatar?user_id=${player.user?.id}&small=1",
                isYuan = "true"
            )
            v.tvSendGiftPk.background = sendGiftDrawable
            // A player who left gets the semi-transparent escape badge and loses the gift button,
            // since gifts cannot be sent to them.
            if (player.left) {
                v.tvEscapePk.setShow(true)
                v.tvEscapePk.setBackgroundEx("#80000000")
                v.tvSendGiftPk.setShow(false)
            } else {
                v.tvEscapePk.setShow(false)
                v.tvSendGiftPk.setShow(true)
            }
            // Once the PK is closed the gift button is hidden for every player, which overrides
            // the branch above.
            if (fragment.pkIsClose) {
                v.tvSendGiftPk.setShow(false)
            }
            v.tvNamePk.text = player.user?.name
            // The handler re-reads the fragment lists with the index it receives, so it acts on
            // whatever entry is there at click time.
            setViewClick(h) {
                if (fragment.pkIsClose) {
                    // Cancel the pending auto-close countdown of the dialog
                    val tag = (dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot)
                        .getTag(com.cuechat.voice.group.R.id.root) as? Runnable
                    // The countdown runnable is kept as a tag on llRoot. Clearing the tag after
                    // removing it from HandlerPool, and hiding the countdown text, means a repeat
                    // click finds nothing to cancel.
                    if (tag != null) {
                        HandlerPool.removeAt(tag)
                        (dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot)
                            .setTag(com.cuechat.voice.group.R.id.root, null)
                        (dialogRootView.parent as View).findViewById<TextView>(R.id.tvTimeCloseDialog)
                            .setShow(false)
                    }
                    return@setViewClick
                }
                val player = (if (it % 2 == 0) fragment.redList[it / 2] else fragment.blueList[it / 2])
                    ?: return@setViewClick
                // These are the same guards as at bind time: a departed player, a missing user or
                // no room activity ends the click silently.
                if (player.left) return@setViewClick
                val user = player.user ?: return@setViewClick
                val audioRoomActivity = fragment.audioRoomActivity ?: return@setViewClick
                // The gift dialog receives a one-recipient list built from the player's id, name
                // and avatar URL.
                GiftDialog.roomShow(
                    viewFind.context.getBaseActivity(), mutableListOf(
                        MicrUserInfo(
                            user.id,
                            user.name,
                            "https://api.app.example/v1/redirect/avatar?user_id=${player.user?.id}&small=1",
                            0
                        )
                    ), audioRoomActivity, true, fragment.mainScope
                )
            }
        }
    }
}
