/*
 * Shows a vote-based PK round in a voice room as two ranked lists built over the same
 * roomPk.players list: a compact preview and a full dialog where the listener can vote. Both
 * adapters hold that list directly, so voteChange only updates the matching player, re-sorts the
 * list with RoomPkPlayerRankComparator and notifies the adapters. The dialog scales each player's
 * progress bar against maxScore and uses roomPk.voted_id to decide which row shows the voted
 * state. closePk switches the dialog to its finished look and posts a result notice to the room
 * chat.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setMaxHeight
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.theWidth
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtDivider
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.synthetic.main.fragment_pk.*
import kotlinx.android.synthetic.main.fragment_pk.view.*
import kotlinx.android.synthetic.main.item_fragment_pk.*
import kotlinx.android.synthetic.main.item_small_pk.*

class VoteFragment : BasePkFragment() {
    // Highest score among the players, the denominator for progress bar widths; set when the
    // dialog view is built and refreshed on votes only while the dialog is shown.
    var maxScore = 0

    override fun getDialogView(dialogRootView: ViewGroup): View {
        val drawable = ShapeAndSelectUtil.createShape(dialogRootView.context, "#FF6A96,#FF3D5B,0-10")
        val mIVWidth = R.dimen.dp120.toDimen()
        // A null or empty players list gives 0, which the direct width path below turns into a
        // zero-width bar.
        maxScore = roomPk?.players?.maxOfOrNull { it?.score ?: 0 } ?: 0
        dialogRootView.ivDialog.setImageResource(R.mipmap.img_pv)
        val recyclerView = RecyclerView(dialogRootView.context)
        recyclerView.id = com.cuechat.voice.group.R.id.recyclerView
        // The adapter holds the roomPk.players list itself, so re-sorting that list and notifying
        // the adapter reorders the rows.
        recyclerView.setOrientationAdapter(
            object : BaseAdapterOneType<RoomPk.RoomPKPlayer?>(
                roomPk?.players ?: arrayListOf(),
                R.layout.item_fragment_pk
            ) {
                override fun setData(v: ViewFind, b: RoomPk.RoomPKPlayer?, i: Int, h: BaseLtViewHolder) {
                    // Rows 0 to 2 show a medal image for first, second and third place; later rows
                    // show the one-based rank as text, so row 3 reads 4.
                    when (i) {
                        0 -> {
                            v.ivPk.isShow = true
                            v.tvPk.isShow = false
                            v.ivPk.setImageResource(R.mipmap.icon_no1_l)
                        }
                        1 -> {
                            v.ivPk.isShow = true
                            v.tvPk.isShow = false
                            v.ivPk.setImageResource(R.mipmap.icon_no2_l)
                        }
                        2 -> {
                            v.ivPk.isShow = true
                            v.tvPk.isShow = false
                            v.ivPk.setImageResource(R.mipmap.icon_no3_l)
                        }
                        else -> {
                            v.ivPk.isShow = false
                            v.tvPk.isShow = true
                            v.tvPk.text = (i + 1).toString()
                        }
                    }

                    v.tvNumberPk.text = "${b?.score ?: 0}"
                    v.ivHeadPk.loadUrlNew(
                        ("https://api.chat.example/v1/redirect/avatar?user_id=${b?.user?.id}&small=1"),
                        isYuan = "true",
                    )
                    // With no vote cast yet, every row offers the vote button on a transparent
                    // background.
                    if (roomPk?.voted_id.isNullOrEmpty()) {
                        v.tvSendGiftPk.background = drawable
                        v.tvSendGiftPk.text = R.string.Live_VoteSomeOne.toText()
                        v.tvSendGiftPk.setTextColor("#ffffff".toColor())
                        v.tvSendGiftPk.isShow = true
                        v.clItemRoot.setBackgroundColor(recyclerView.resources.getColor(R.color.transparent))
                    } else {
                        if (roomPk?.voted_id == b?.user?.id) {
                            // Only the voted player's row is highlighted; the corner spec rounds
                            // the top corners on the first row, the bottom corners on the last
                            // row, and no corners elsewhere.
                            v.clItemRoot.setBackgroundEx(
                                when (i) {
                                    0 -> {
                                        "#FFF4E2-8,8,0,0"
                                    }
                                    list.size - 1 -> {
                                        "#FFF4E2-0,0,8,8"
                                    }
                                    else -> {
                                        "#FFF4E2-0"
                                    }
                                }
                            )
                            v.tvSendGiftPk.setBackgroundEx("#E0E0E0-8")
                            v.tvSendGiftPk.text = R.string.Live_HasVote.toText()
                            v.tvSendGiftPk.setTextColor("#999999".toColor())
                            v.tvSendGiftPk.isShow = true
                        } else {
                            v.tvSendGiftPk.isShow = false
                            v.clItemRoot.setBackgroundColor(recyclerView.resources.getColor(R.color.transparent))
                        }
                    }
                    // Applied after the vote-state branch, so a closed PK hides the button
                    // whatever that branch set.
                    if (pkIsClose == true) {
                        v.tvSendGiftPk.isShow = false
                    }
                    // A player who left gets the translucent escape overlay and no vote button,
                    // overriding the steps above.
                    if (b?.left == true) {
                        v.tvEscapePk.isShow = true
                        v.tvEscapePk.setBackgroundEx("#80000000")
                        v.tvSendGiftPk.isShow = false
                    } else {
                        v.tvEscapePk.isShow = false
                    }
                    v.tvNamePk.text = b?.user?.name
                    //动画
                    v.ivProgressPk.setBackgroundEx("#FECE65-4")
                    // The tag records which user this row's bar was last drawn for; when the same
                    // user is bound again, the bar animates over 100 ms from its current width to
                    // the new one, otherwise it jumps straight to the new width.
                    if (b?.user?.id == v.ivProgressPk.getTag(com.cuechat.voice.group.R.id.ivProgressPk)) {
                        ValueAnimator.ofInt(
                            v.ivProgressPk.theWidth,
                            ((b?.score ?: 0) / maxScore.toFloat() * mIVWidth).toInt()
                        ).apply {
                            setDuration(100).addUpdateListener {
                                (it.animatedValue as? Int)?.let {
                                    v.ivProgressPk.theWidth = it
                                }
                            }
                            setListener(null).start()
                        }
                    } else {
                        if (maxScore == 0) {
                            v.ivProgressPk.theWidth = 0
                        } else {
                            // Width is score / maxScore times the dp120 size: score 30 with
                            // maxScore 120 gives a quarter of that width.
                            v.ivProgressPk.theWidth =
                                ((b?.score ?: 0) / maxScore.toFloat() * mIVWidth).toInt()
                        }
                    }
                    // Stored after the width is set, so the next bind of this row can tell whether
                    // it still shows the same user.
                    v.ivProgressPk.setTag(com.cuechat.voice.group.R.id.ivProgressPk, b?.user?.id)
                    setViewClick(h) {
                        // After the PK closes, a tap casts no vote; it cancels the Runnable kept
                        // as a tag on the parent's llRoot, clears that tag and hides
                        // tvTimeCloseDialog.
                        if (pkIsClose == true) {
                            ((dialogRootView.parent as View).llRoot.getTag(com.cuechat.voice.group.R.id.root) as? Runnable)?.let {
                                HandlerPool.removeAt(it)
                                (dialogRootView.parent as View).llRoot.setTag(com.cuechat.voice.group.R.id.root, null)
                                (dialogRootView.parent as View).tvTimeCloseDialog.isShow = false
                            }
                            return@setViewClick
                        }
                        // Looks the player up in the adapter's current list by the index passed to
                        // this listener, not through the b bound earlier, since the list may have
                        // been re-sorted since.
                        val roomPKPlayer = list[it]
                        if (roomPKPlayer?.left == true) {
                            return@setViewClick
                        }
                        roomPKPlayer?.user?.let { userInfo ->
                            main {
                                // The toast and local update follow the request inside the same
                                // main block, so they run only after checkAndGet returns.
                                iPost.pkvote(roomId, userInfo.id).checkAndGet(this@VoteFragment)
                                R.string.Live_VoteSuccess.showToast()
                                //立即刷新数据
                                roomPk?.voted_id = userInfo.id
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        )
        recyclerView.addItemDecoration(LtDivider(recyclerView, R.dimen.dp1.toDimenInt(), "#EFEFEF".toColor()))
        return recyclerView
    }
    // Builds the compact preview over the same players list, with rank badges, escape overlay,
    // score and avatar but no vote button or progress bar; tapping any row opens the full dialog
    // through onOpenDialog, and the list is capped at dp112 high.
    override fun getSmallView(rootView: View): View {
        rootView.ivTitle.setImageResource(R.mipmap.img_pv)
        val recyclerView = RecyclerView(rootView.context)
        recyclerView.setOrientationAdapter(
            object : BaseAdapterOneType<RoomPk.RoomPKPlayer?>(
                roomPk?.players ?: arrayListOf(),
                R.layout.item_small_pk
            ) {
                override fun setData(v: ViewFind, b: RoomPk.RoomPKPlayer?, i: Int, h: BaseLtViewHolder) {
                    when (i) {
                        0 -> {
                            v.iv.isShow = true
                            v.tv.isShow = false
                            v.iv.setImageResource(R.mipmap.icon_no1_s)
                        }
                        1 -> {
                            v.iv.isShow = true
                            v.tv.isShow = false
                            v.iv.setImageResource(R.mipmap.icon_no2_s)
                        }
                        2 -> {
                            v.iv.isShow = true
                            v.tv.isShow = false
                            v.iv.setImageResource(R.mipmap.icon_no3_s)
                        }
                        else -> {
                            v.iv.isShow = false
                            v.tv.isShow = true
                            v.tv.text = (i + 1).toString()
                        }
                    }
                    if (b?.left == true) {
                        v.tvEscape.isShow = true
                        v.tvEscape.setBackgroundEx("#80000000")
                    } else {
                        v.tvEscape.isShow = false
                    }
                    v.tvNumber.text = "${b?.score ?: 0}"
                    v.ivHead.loadUrlNew(
                        ("https://api.chat.example/v1/redirect/avatar?user_id=${b?.user?.id}&small=1"),
                        isYuan = "true",
                    )
                    setViewClick(h) {
                        onOpenDialog.onClick(null)
                    }
                }
            }
        )
        recyclerView.addItemDecoration(LtDivider(recyclerView, R.dimen.dp1.toDimenInt(), "#EFEFEF".toColor()))
        recyclerView.setMaxHeight(R.dimen.dp112.toDimenInt())
        return recyclerView
    }

    override fun voteChange(vote: RoomPkVote) {
        main {
            // Local non-null copy of the property; if there is no PK, the update is dropped.
            val roomPk = roomPk?: return@main
            val player = run {
                (roomPk.players?.firstOrNull { it?.user?.id == vote.player_id })?.also {
                    // Stamping the current time means that on a tied score this player ranks after
                    // players who reached that score earlier, per RoomPkPlayerRankComparator.
                    it.time = System.currentTimeMillis()
                    // The vote's scope value replaces the score; it is not added to the old one.
                    it.score = vote.scope
                    roomPk.players?.sortWith(RoomPkPlayerRankComparator)
                    // Only the dialog's progress bars use maxScore, and getDialogView computes it
                    // afresh when it builds the view.
                    if (dialogIsShow == true) {
                        maxScore = roomPk.players?.maxOfOrNull { it?.score ?: 0 } ?: 0
                    }
                }
            }
            // A vote for a player not in the list changes nothing and triggers no refresh.
            if (player != null) {
                if (dialogIsShow == true) {
                    (dialogView as RecyclerView).adapter?.notifyDataSetChanged()
                }
                (smallView as RecyclerView).adapter?.notifyDataSetChanged()
            }
        }
    }

    // Puts the dialog into its finished state: the close text gives way to an icon that dismisses
    // the dialog, rows are redrawn, the title image changes and the timer is hidden.
    override fun closePk(pk: RoomPk, dialogView: View) {
        tvClose.isShow = false
        ivClose.isShow = true
        ivClose.setOnClickListener(VoteFragmentDismissClickListener(this))
        (dialogView as RecyclerView).adapter?.notifyDataSetChanged()
        ivDialog.setImageResource(R.mipmap.img_pvr)
        tvTimeDialog.isShow = false
        val roomMessageManager = RoomInfoManager.getInstance()?.roomMessageManager
        // Uses the first entry of pk.players; with no players, no notice is posted and
        // notifyMuteListChange is not called.
        pk.players?.firstOrNull()?.also {
            roomMessageManager?.addMsg(ChatMessage(null, false).apply {
                setMessage(MessageType.NOTICE, NoticeContent(
                    if (it.score == 0 || it.user == null) {
                        getString(R.string.Live_ThisTimePopularityVotePkIsOverTip)
                    } else {
                        getString(R.string.Live_ThisTimePopularityVotePkIsOverShowFirst,it.user?.name)
                    }
                ))
            })
            RoomInfoManager.getInstance()?.notifyMuteListChange(true, "")
        }
    }
}
