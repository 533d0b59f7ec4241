/*
 * Binds each PK player to a row of the expanded ranking dialog, showing a rank badge, score,
 * avatar, name, a score bar and either a send-gift button or an escaped label. SoloFragment builds
 * it over its roomPk.players list, then re-sorts that list and calls notifyDataSetChanged after
 * each vote, so every bind sees the current order. The score bar keeps the user it last showed in
 * a view tag, and that tag decides whether the bar animates or jumps. A click either cancels a
 * pending close step after the PK is over or opens the gift dialog for that row's player.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.extend.*
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import android.animation.ValueAnimator

class DialogPkAdapter(
    private val playerList: List<RoomPk.RoomPKPlayer?>,
    private val itemLayoutId: Int,
    list: MutableList<RoomPk.RoomPKPlayer?>?,
    layoutId: Int,
    private val fragment: SoloFragment,
    private val sendGiftDrawable: Drawable?,
    private val maxProgress: Float,
    val dialogRootView: ViewGroup
) : BaseAdapterOneType<RoomPk.RoomPKPlayer?>(
    list,
    layoutId
) {
    override fun setData(
        v: ViewFind,
        b: RoomPk.RoomPKPlayer?,
        i: Int,
        h: BaseLtViewHolder
    ) {
        // Positions 0 to 2 get the first, second and third place images. Any later row hides the
        // image and shows its 1-based rank as text, so position 5 reads 6.
        when(i){
            0->{
                v.containerView.findViewById<ImageView>(R.id.ivPk)?.show = true
                v.containerView.findViewById<TextView>(R.id.tvPk)?.show = false
                v.containerView.findViewById<ImageView>(R.id.ivPk)!!.setImageResource(R.mipmap.icon_no1_l)
            }
            1->{
                v.containerView.findViewById<ImageView>(R.id.ivPk)?.show = true
                v.containerView.findViewById<TextView>(R.id.tvPk)?.show = false
                v.containerView.findViewById<ImageView>(R.id.ivPk)!!.setImageResource(R.mipmap.icon_no2_l)
            }
            2->{
                v.containerView.findViewById<ImageView>(R.id.ivPk)?.show = true
                v.containerView.findViewById<TextView>(R.id.tvPk)?.show = false
                v.containerView.findViewById<ImageView>(R.id.ivPk)!!.setImageResource(R.mipmap.icon_no3_l)

            }
            else->{
                v.containerView.findViewById<ImageView>(R.id.ivPk)?.show = false
                v.containerView.findViewById<TextView>(R.id.tvPk)?.show = true
                v.containerView.findViewById<TextView>(R.id.tvPk)?.text = (i + 1).toString()
            }
        }

        v.containerView.findViewById<TextView>(R.id.tvNumberPk)?.text = "${b?.score ?: 0}"
        v.containerView.findViewById<ImageView>(R.id.ivHeadPk)?.loadUrlNew(
            "https://api.host.example/v1/redirect/avatar?user_id=${b?.user?.id}&small=1",
            false, "true", 0, true
        )

        v.containerView.findViewById<TextView>(R.id.tvSendGiftPk)?.setBackground(sendGiftDrawable)

        // A player who left gets the escape label on a translucent black background and no
        // send-gift button. The click handler below also ignores such rows.
        if(b?.left == true){
            v.containerView.findViewById<TextView>(R.id.tvEscapePk)?.show = true
           v.containerView.findViewById<TextView>(R.id.tvEscapePk)?.setBackgroundEx("#80000000")
            v.containerView.findViewById<TextView>(R.id.tvSendGiftPk)?.show = false
        }else{
            v.containerView.findViewById<TextView>(R.id.tvEscapePk)?.show = false
            v.containerView.findViewById<TextView>(R.id.tvSendGiftPk)?.show = true
        }

        // Once the PK is closed, the send-gift button is hidden on every row, overriding the
        // branch above.
        if(fragment.pkIsClose){
            v.containerView.findViewById<TextView>(R.id.tvSendGiftPk)?.show = false
        }

        v.containerView.findViewById<TextView>(R.id.tvNamePk)?.text = b?.user?.name

        v.containerView.findViewById<ImageView>(R.id.ivProgressPk)?.setBackgroundEx("#FECE65-4")

        // Animate only when the row is rebound to the same player; otherwise jump to the new width
        if (b?.user?.id ==
            v.containerView.findViewById<ImageView>(R.id.ivProgressPk)
                ?.getTag(com.cuechat.voice.group.R.id.ivProgressPk)

        ) {
            // The target width is maxProgress times the score's share of maxScore. With
            // maxProgress 360 px, score 50 and maxScore 200, the target is 90 px, reached in 100
            // ms from the bar's current width.
            ValueAnimator.ofInt(
                v.containerView.findViewById<ImageView>(R.id.ivProgressPk)
                    ?.theWidth ?: 0, (maxProgress * ((b?.score ?: 0).toFloat() / fragment.maxScore)).toInt()
            )
                .apply {
                    duration = 100L
                    addUpdateListener(
                        ProgressAnimatorUpdateListener(100L, null, v)
                    )
                }.setListener(
                    null
                )
                .start()
        } else {
            // A maxScore of 0 means nobody has scored, so the bar is set to zero width instead of
            // computing a ratio.
            if (fragment.maxScore == 0) {
                v.containerView.findViewById<ImageView>(R.id.ivProgressPk)?.theWidth = 0
            } else {
                v.containerView.findViewById<ImageView>(R.id.ivProgressPk)?.theWidth =
                    (maxProgress * ((b?.score ?: 0).toFloat() / fragment.maxScore)).toInt()
            }
        }
        // The tag is stored after the width is set, so the next bind of this view compares against
        // the player shown now. When the view is recycled for another player, the bar jumps
        // instead of animating.
        v.containerView.findViewById<ImageView>(R.id.ivProgressPk)?.setTag(com.cuechat.voice.group.R.id.ivProgressPk,b?.user?.id)

        // The i here is the clicked position and is looked up in list at click time, so it follows
        // any re-sort made since the row was bound.
        setViewClick(h){ i: Int ->
            if(fragment.pkIsClose){
                (dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot)
                    ?.getTag(com.cuechat.voice.group.R.id.root)
                    ?.let { it as? Runnable }
                    ?.apply {
                    // With the PK closed, the Runnable tagged on llRoot in the dialog's parent is
                    // passed to HandlerPool.removeAt, the tag is cleared and tvTimeCloseDialog is
                    // hidden. The click does nothing else.
                    HandlerPool.removeAt(this)
                        (dialogRootView.parent as View).findViewById<LinearLayout>(R.id.llRoot)
                            ?.setTag(com.cuechat.voice.group.R.id.root,
                                null
                            )
                        (dialogRootView.parent as View).findViewById<TextView>(R.id.tvTimeCloseDialog)?.show = false
                    }
                return@setViewClick
            }
            // Players who left cannot receive gifts from this row.
            if(list[i]?.left == true){
                return@setViewClick
            }
            // If audioRoomActivity or the row's user is null, nothing happens. Otherwise the gift
            // dialog opens with that single user as the recipient.
            fragment.audioRoomActivity?.apply {
                val micUser = (list[i]?.user ?: return@setViewClick).let {
                    MicrUserInfo(it.id,it.name,"https://api.host.example/v1/redirect/avatar?user_id=${list[i]?.user?.id}&small=1", 0)
                }
                GiftDialog.roomShow(
                    v.getView().baseActivity,
                    mutableListOf(micUser),
                    this,
                    true,
                    fragment.mainScope
                )
            }
        }
    }
}
