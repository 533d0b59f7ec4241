/*
 * Binds each PK player to a row of the compact ranking list shown outside the dialog, with a rank
 * badge, escape label, score and avatar. It reads the same players list that SoloFragment sorts on
 * votes, and it has no score bar or gift button. Tapping any row only opens the full dialog
 * through the fragment's onOpenDialog listener.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.*
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class SmallPkAdapter(
    private val playerList: List<RoomPk.RoomPKPlayer?>,
    itemLayoutId: Int,
    list: MutableList<RoomPk.RoomPKPlayer?>?,
    layoutId: Int,
    private val fragment: SoloFragment
) : BaseAdapterOneType<RoomPk.RoomPKPlayer?>(
    list,
    layoutId
) {
    override fun setData(v: ViewFind, b: RoomPk.RoomPKPlayer?, i: Int, h: BaseLtViewHolder) {
        // Ranks 1 to 3 use the small badge images. From position 3 on, the row shows its 1-based
        // rank as text, so position 4 shows 5.
        when(i){
            0->{
                v.containerView.findViewById<ImageView>(R.id.iv)?.show = true
                v.containerView.findViewById<TextView>(R.id.tv)?.show = false
                v.containerView.findViewById<ImageView>(R.id.iv)!!.setImageResource(R.mipmap.icon_no1_s)
            }
            1->{
                v.containerView.findViewById<ImageView>(R.id.iv)?.show = true
                v.containerView.findViewById<TextView>(R.id.tv)?.show = false
                v.containerView.findViewById<ImageView>(R.id.iv)!!.setImageResource(R.mipmap.icon_no2_s)
            }
            2->{
                v.containerView.findViewById<ImageView>(R.id.iv)?.show = true
                v.containerView.findViewById<TextView>(R.id.tv)?.show = false
                v.containerView.findViewById<ImageView>(R.id.iv)!!.setImageResource(R.mipmap.icon_no3_s)
            }
            else->{
                v.containerView.findViewById<ImageView>(R.id.iv)?.show = false
                v.containerView.findViewById<TextView>(R.id.tv)?.show = true
                v.containerView.findViewById<TextView>(R.id.tv)?.text = (i + 1).toString()
            }
        }

        // A player who left gets the escape label on a translucent black background but keeps the
        // rest of the row.
        if(b?.left == true){
            v.containerView.findViewById<TextView>(R.id.tvEscape)?.show = true
            v.containerView.findViewById<TextView>(R.id.tvEscape)?.setBackgroundEx("#80000000")
        }else{
            v.containerView.findViewById<TextView>(R.id.tvEscape)?.show = false
        }


        v.containerView.findViewById<TextView>(R.id.tvNumber)?.text = "${b?.score ?: 0}"
        v.containerView.findViewById<ImageView>(R.id.ivHead)?.loadUrlNew(
            "https://api.host.example/v1/redirect/avatar?user_id=${b?.user?.id}&small=1",
            false, "true", 0, true
        )
        // Every row opens the same dialog whichever player was tapped, and onOpenDialog receives a
        // null view.
        setViewClick(h){
            fragment.onOpenDialog.onClick(null)
        }
    }
}
