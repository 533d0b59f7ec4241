/*
 * Handles a click on the rank-one button. A live user opens their room, a user not yet followed is
 * followed through the network, and a user already followed gets no action. On a successful follow
 * call, the user's follow_state is updated and an AttentionChangedEvent is posted so that bus
 * subscribers can reload. The rank-one button views in the shared RankRefreshState view are then
 * restyled from the returned state. Repeated taps are filtered by the
 * OnPreventRepeatedClickListener base, which receives the timeout.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *在直播则进入直播间，未关注则加关注
 */
class AttentionToggleListener(v: View, time: Int, timeout: Int, private val thisApply: LinearLayout, private val user: UserInfo, private val coroutine: RankRefreshState) :
    OnPreventRepeatedClickListener(timeout){
    override fun onPreventClick(v: View?) {
        // A null view is reported through uploadNullPointerException, and the handler then carries
        // on, since it uses user and coroutine rather than v.
        v?:uploadNullPointerException()
        // A roomid of 0 means the user is not live here. Any other value is taken as a room to
        // enter.
        if(user.roomid!=0)
        {
            coroutine.fragment.enterLiveRoom(user.roomid)
        }
        else if(!FollowUtil.isFollow(user.follow_state))
        {//当前关注状态为未关注
            // The request runs on the io scheduler and its result is handled on the main thread,
            // which the view updates below need.
            iPost.follow(user.id,0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :NetResult<FollowBean>(coroutine.fragment) {
                    override fun onSuccess(result: FollowBean) {
                        // Writing follow_state back to the shared UserInfo means a later click
                        // sees the followed state and falls through both branches.
                        user.follow_state= result.follow_state
                        // Posting this event lets AllRankListItemFragmentRxBusObserver reload the
                        // ranking list with the new follow state.
                        RxBus2.getInstance().post(AttentionChangedEvent())
                        val tvRankOneAttention=coroutine.view.findViewById<TextView>(R.id.tvRankOneAttention)
                        val ivRankOneAttention=coroutine.view.findViewById<ImageView>(R.id.ivRankOneAttention)
                        val llRankOneAttention=coroutine.view.findViewById<LinearLayout>(R.id.llRankOneAttention)
                        // The label and look follow result.follow_state, not the request. If it
                        // reports followed, the button takes the followed style without the icon.
                        // Otherwise the unfollow toast shows and the follow style with its icon
                        // returns. The shapes use the activity of thisApply as their context.
                        tvRankOneAttention.text=if(FollowUtil.isFollow(result.follow_state))
                        {//加关注成功
                            showToast(R.string.IM_followSuccess)
                            ivRankOneAttention.setShow(false)
                            llRankOneAttention.background=ShapeAndSelectUtil.createShape(thisApply.getActivity(),"#FFF4F4F4-12")
                            tvRankOneAttention.setTextColor(Color.parseColor("#FF666666"))
                            coroutine.fragment.getString(R.string.IM_followed)
                        }
                        else
                        {//取消关注成功
                            showToast(R.string.Chat_UnfollowSuccess)
                            llRankOneAttention.background=ShapeAndSelectUtil.createShape(thisApply.getActivity(),"#FFFF5D8C-12")
                            tvRankOneAttention.setTextColor(Color.parseColor("#FFFFFFFF"))
                            ivRankOneAttention.setShow(true)
                            ivRankOneAttention.setImageResource(R.mipmap.icon_rank_gz)
                            coroutine.fragment.getString(R.string.IM_Attention)
                        }
                    }
                })
        }
    }
}
