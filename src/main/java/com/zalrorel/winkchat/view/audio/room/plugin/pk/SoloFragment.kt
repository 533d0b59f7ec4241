/*
 * Runs a single-ranking PK in an audio room. It builds the expanded dialog list and the compact
 * list over one roomPk.players list, keeps that list sorted as votes arrive, and posts the result
 * when the PK closes. maxScore is the highest score, which DialogPkAdapter divides by to size the
 * score bars. closePk takes the first player as the winner, relying on the order that voteChange
 * keeps.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.*
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.lt.ltviewsx.lt_recyclerview.LtDivider

class SoloFragment: BasePkFragment(){

    /**
     * Highest player score, or 0 when there are no players or nobody has scored.
     */
    var maxScore = 0

    override fun getDialogView(dialogRootView: ViewGroup): View {
        val rootContext = dialogRootView.getContext()
        val sendGiftDrawable = ShapeAndSelectUtil.createShape(rootContext,
            "#FF6A96,#FF3D5B,0-10")
        val progressMaxWidth = R.dimen.dp120.toDimen()

        maxScore = roomPk?.players?.maxByOrNull { it?.score ?: 0 }?.score ?: 0

        dialogRootView.findViewById<ImageView>(R.id.ivDialog)!!.setImageResource(R.mipmap.img_pc)

        return RecyclerView(dialogRootView.getContext()).also {
            it.id = com.cuechat.voice.group.R.id.recyclerView
            val list = roomPk?.players ?: mutableListOf()
            // The same list instance is the adapter's data, so sorting roomPk.players in
            // voteChange reorders the rows.
            it.setOrientationAdapter(
                DialogPkAdapter(
                    list,
                    R.layout.item_fragment_pk,
                    list,
                    R.layout.item_fragment_pk,
                    this,
                    sendGiftDrawable,
                    progressMaxWidth,
                    dialogRootView
                )
            )
            it.addItemDecoration(
                LtDivider(
                    it, R.dimen.dp1.toDimenInt(), "#EFEFEF".toColor()
                )
            )
        }
    }

    override fun getSmallView(rootView: View): View {
        rootView.findViewById<ImageView>(R.id.ivTitle)!!.setImageResource(R.mipmap.img_pc)

        return RecyclerView(rootView.getContext()).also {
            val list = roomPk?.players ?: mutableListOf()
            it.setOrientationAdapter(
                SmallPkAdapter(
                    list, R.layout.item_small_pk,list, R.layout.item_small_pk,this
                )
            )
            it.addItemDecoration(
                LtDivider(
                    it, R.dimen.dp1.toDimenInt(), "#EFEFEF".toColor()
                )
            )
        }.apply { setMaxHeight(R.dimen.dp112.toDimenInt()) }
    }

    /**
     * Sets the score of the player matching vote.player_id to vote.scope and stamps the current
     * time, which PkPlayerScoreComparator uses to break ties. If no player matches, the run block
     * yields null and neither list is refreshed.
     */
    override fun voteChange(vote: RoomPkVote) {
        main {
            val roomPk = roomPk ?: return@main
            if(run {
                    roomPk.players
                        ?.firstOrNull { it?.user?.id == vote.player_id }
                        ?.apply {
                            this.time = System.currentTimeMillis()
                            this.score = vote.scope
                        } ?: return@run null

                    // Sorts in place with the highest score first. On equal scores, the earlier
                    // time comes first.
                    roomPk.players?.sortWith(PkPlayerScoreComparator)

                    // maxScore changes here only while the dialog is showing. getDialogView
                    // recomputes it whenever the dialog is built.
                    if(dialogIsShow){
                        maxScore = roomPk.players?.maxByOrNull { it?.score ?: 0 }?.score ?: 0
                    }
                    Unit
                } != null){
                if(dialogIsShow){
                    dialogView.let { it as RecyclerView }.adapter?.notifyDataSetChanged()
                }

                // The compact list is refreshed on every matched vote, whether or not the dialog
                // is open.
                smallView.let { it as RecyclerView }.adapter?.notifyDataSetChanged()
            }

        }
    }

    /**
     * Swaps the close text for the close icon, whose listener dismisses the dialog, and rebinds
     * the dialog rows so each one re-reads pkIsClose.
     */
    override fun closePk(pk: RoomPk,dialogView: View) {
        requireView().findViewById<TextView>(R.id.tvClose)!!.show = false
        requireView().findViewById<ImageView>(R.id.ivClose)!!.show = true
        requireView().findViewById<ImageView>(R.id.ivClose)!!.let {
            it.setOnClickListener(ClosePkClickListener(it,500,this))
        }

        dialogView.let { it as RecyclerView }.adapter?.notifyDataSetChanged()

        requireView().findViewById<ImageView>(R.id.ivDialog)!!.setImageResource(R.mipmap.img_pcr)
        requireView().findViewById<TextView>(R.id.tvTimeDialog)!!.show = false

        // The first player is taken as the winner. With no players, no notice is posted.
        val maxPlayer = pk.players?.firstOrNull()

        if(maxPlayer != null) {
            val content =
                if(maxPlayer.score == 0 || maxPlayer.user == null){
                    getString(R.string.Live_ThisTimeSingleCharmPkOverTip)
                }else{
                    getString(
                        R.string.Live_ThisTimeSingleCharmPkOverShowFirstTip,
                        maxPlayer.user?.name
                    )
                }


            val message = ChatMessage(null, false).apply {
                setMessage(MessageType.NOTICE, NoticeContent(content))
            }

            RoomInfoManager.getInstance()
                ?.roomMessageManager?.addMsg(message)

            RoomInfoManager.getInstance()
                ?.notifyMuteListChange(true,"")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
