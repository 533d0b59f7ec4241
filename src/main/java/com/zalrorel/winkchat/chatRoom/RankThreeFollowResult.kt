/*
 * Applies a successful follow response to the RankThree attention button. It first copies the
 * returned follow_state into the clicked user and posts AttentionChangedEvent for the subscribed
 * rank pages. It then restyles the llRankThreeAttention, ivRankThreeAttention and
 * tvRankThreeAttention views found in the listener's refresh.view according to that state.
 */
package com.zalrorel.winkchat.chatRoom

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.follow.FollowUtil

class RankThreeFollowResult @SuppressLint("CheckResult") constructor(
    private val observable: INetObserver,
    observer: INetObserver, private val clickListener: RankThreeAttentionClickListener
) :
    NetResult<FollowBean>(observer) {


    @SuppressLint("SetTextI18n")
    override fun onSuccess(result: FollowBean) {
        // Storing the new state first means a later click sees the user as followed and sends no
        // second request.
        clickListener.user.follow_state = result.follow_state
        RxBus2.getInstance().post(AttentionChangedEvent())

        val tv = clickListener.refresh.view.findViewById<TextView>(R.id.tvRankThreeAttention)
        // The if expression yields the label assigned to tv.text. Each branch also shows its toast
        // and restyles the button before returning its string.
        tv.text = if (FollowUtil.isFollow(result.follow_state)) {
            showToast(R.string.IM_followSuccess)
            clickListener.refresh.view.findViewById<ImageView>(R.id.ivRankThreeAttention).setShow(false)
            clickListener.refresh.view.findViewById<LinearLayout>(R.id.llRankThreeAttention).background = ShapeAndSelectUtil.createShape(
                clickListener.layout.getActivity()!!,
                "#FFF4F4F4-12"
            )
            clickListener.refresh.view.findViewById<TextView>(R.id.tvRankThreeAttention).setTextColor(Color.parseColor("#FF666666"))
            clickListener.refresh.fragment.getString(R.string.IM_followed)
        } else {
            showToast(R.string.Chat_UnfollowSuccess)
            clickListener.refresh.view.findViewById<LinearLayout>(R.id.llRankThreeAttention).background = ShapeAndSelectUtil.createShape(
                clickListener.layout.getActivity()!!,
                "#FFFF5D8C-12"
            )
            clickListener.refresh.view.findViewById<TextView>(R.id.tvRankThreeAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
            clickListener.refresh.view.findViewById<ImageView>(R.id.ivRankThreeAttention).setShow(true)
            clickListener.refresh.view.findViewById<ImageView>(R.id.ivRankThreeAttention).setImageResource(R.mipmap.icon_rank_gz)
            clickListener.refresh.fragment.getString(R.string.IM_Attention)
        }
    }
}
