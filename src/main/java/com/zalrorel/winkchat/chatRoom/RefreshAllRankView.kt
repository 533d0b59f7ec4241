/*
 * Fetches one ranking list for the fragment's type and the given range, then lays it out: the
 * first three entries fill fixed podium slots in viewParent and the rest go to the recycler list.
 * refreshAllRankView waits on the network call and bundles the views, list, adapter and range into
 * a RankRefreshState. The countdown runnable and the podium click listeners all share that state.
 * The countdown is scheduled on the fragment's mTimer. clearRankSlot blanks the second or third
 * slot when no user fills it, and the adapter is notified once at the end.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RankingFirstPhoto
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AllRankBean
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.addAllNotRepeat
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlin.jvm.internal.Ref

/**
 * Must run inside a coroutine because it suspends on the ranking request. displayItemList is
 * replaced, not appended to. Range 2 with type 1 is the only combination that also broadcasts the
 * leader's photo.
 */
suspend fun AllRankListItemFragment.refreshAllRankView(range:Int,viewParent:View,displayItemList:MutableList<AllRankItemBean>,adapter:BaseLtAdapterOneType<AllRankItemBean>
                                                       ,mRecyclerView:LTRecyclerView) {
    // The type comes from the fragment and the user id from UserManager. Nothing below runs until
    // checkAndGet returns a bean.
    val result: AllRankBean = iPost.getAllRankList(UserManager.getInstance().userId,type,range).checkAndGet(this)
    // The loading indicator is dismissed only once a result is in hand, before any view is
    // touched.
    dismissLoading()
    // One state object is built per refresh and handed to the countdown runnable and to every
    // podium listener, so they all act on the same views, list, adapter and range.
    val refresh = RankRefreshState(this, viewParent, displayItemList, adapter, range, mRecyclerView)
    result.let { allRank->

        // 榜单倒计时，每秒执行一次
        val runnable = Ref.ObjectRef<Runnable?>()
        // The runnable is created before the holder points at it, so the holder itself is passed
        // in; this lets the runnable reach its own instance once element is set. The countdown
        // starts from allRank.cd in a mutable IntRef the runnable can change, e.g. cd 60 starts it
        // at 60.
        runnable.element = RefreshTimerRunnable(Ref.IntRef().apply { element = allRank.cd }, runnable, refresh)
        // Recorded in the fragment's runnableList as well as posted, so the fragment keeps a
        // handle on every countdown started; each refresh adds another entry.
        runnableList.add(runnable.element!!)
        // The first tick runs one second after the data arrives.
        mTimer.postDelayed(runnable.element!!,1000)

        var tmpItemList = allRank.items
        // The empty view starts visible. It is hidden again only further down, when items is
        // present, the fragment has an activity and rows remain past the top three.
        mRecyclerView.noItemView?.show = true
        // Auto-mirroring is switched off for the three rank badges and three hats, so they keep
        // their drawn orientation in right-to-left layouts.
        viewParent.findViewById<ImageView>(R.id.ivRankNumOne).drawable.isAutoMirrored=false
        viewParent.findViewById<ImageView>(R.id.ivRankNumTwo).drawable.isAutoMirrored=false
        viewParent.findViewById<ImageView>(R.id.ivRankNumThree).drawable.isAutoMirrored=false
        viewParent.findViewById<ImageView>(R.id.ivRankOneHat).drawable.isAutoMirrored=false
        viewParent.findViewById<ImageView>(R.id.ivRankTwoHat).drawable.isAutoMirrored=false
        viewParent.findViewById<ImageView>(R.id.ivRankThreeHat).drawable.isAutoMirrored=false
        // 赋值最顶的前3个数据
        tmpItemList?.let { itemList ->
            itemList as MutableList<AllRankItemBean>
            // The whole podium and list update is skipped when the fragment has no activity; the
            // activity!! calls in the shape code below rely on this check.
            if(activity != null) {
                // 第一名
                itemList.removeFirstOrNull()?.apply {
                    // removeFirstOrNull above took the leader out of the response list itself,
                    // leaving rank two onward in itemList; an empty list skips this whole slot.
                    viewParent.findViewById<TextView>(R.id.tvRankOneCoin).text = Score.toString()
                    // The end-side drawable follows the fragment's type: 1 gives
                    // R.mipmap.icon_jinbi2, any other value R.mipmap.room_charm_mic_item.
                    viewParent.findViewById<TextView>(R.id.tvRankOneCoin).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,if(this@refreshAllRankView.type==1)R.mipmap.icon_jinbi2 else R.mipmap.room_charm_mic_item,0)
                    User?.let { upagerInfo->
                        viewParent.findViewById<HeaderView>(R.id.hvRankOne).apply {
                            setOnClickListener(ProfileClickListener(this,500,500,upagerInfo,refresh))
                            viewParent.findViewById<ImageView>(R.id.vipLevelOne).showVipLevelIcon(upagerInfo.vip, upagerInfo.viplvl)
                            viewParent.findViewById<LinearLayout>(R.id.llRankOneAttention).apply {
                                // INVISIBLE rather than GONE keeps the button's space. The button
                                // hides only for the signed-in user's own entry when that user's
                                // roomid is 0; an own entry with a non-zero roomid still shows it,
                                // as the live badge.
                                visibility = if(upagerInfo.id == UserManager.getInstance().userId&&upagerInfo.roomid == 0) View.INVISIBLE else View.VISIBLE
                            }.apply { setOnClickListener(AttentionToggleListener(this,500,500,this,upagerInfo,refresh)) }
                            viewParent.findViewById<TextView>(R.id.userInfoViewRankOne).text = upagerInfo.name
                            // Only range 2 with type 1 posts the leader's small photo on RxBus2,
                            // and only when a small_url exists.
                            if(range == 2&&this@refreshAllRankView.type==1){
                                upagerInfo.photo?.small_url?.let {pic->
                                    RxBus2.getInstance().post(RankingFirstPhoto(pic))
                                }
                            }
                            viewParent.findViewById<HeaderView>(R.id.hvRankOne).loadUrlNew(upagerInfo.photo?.small_url,true,"true")
                            viewParent.findViewById<TextView>(R.id.tvRankOneAttention).apply {
                                // Order matters: a non-zero roomid is checked before follow state,
                                // so a followed user who is in a room gets the live label, not the
                                // followed one. Each branch sets background, text colour and icon,
                                // then yields the label string.
                                text=when{
                                    upagerInfo.roomid != 0->{
                                        viewParent.findViewById<LinearLayout>(R.id.llRankOneAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFFFC04D-12")
                                        viewParent.findViewById<TextView>(R.id.tvRankOneAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                                        viewParent.findViewById<ImageView>(R.id.ivRankOneAttention).show = true
                                        viewParent.findViewById<ImageView>(R.id.ivRankOneAttention).loadUrlNew(R.drawable.yinbo,true,"",-1)
                                        getString(R.string.Common_OnLive)
                                    }
                                    // Followed users get the icon hidden and grey styling.
                                    FollowUtil.isFollow(upagerInfo.follow_state) -> {
                                        viewParent.findViewById<ImageView>(R.id.ivRankOneAttention).show = false
                                        viewParent.findViewById<LinearLayout>(R.id.llRankOneAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFF4F4F4-12")
                                        viewParent.findViewById<TextView>(R.id.tvRankOneAttention).setTextColor(Color.parseColor("#FF666666"))
                                        getString(R.string.IM_followed)
                                    }
                                    else -> {
                                        viewParent.findViewById<LinearLayout>(R.id.llRankOneAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFFF5D8C-12")
                                        viewParent.findViewById<TextView>(R.id.tvRankOneAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                                        viewParent.findViewById<ImageView>(R.id.ivRankOneAttention).show = true
                                        viewParent.findViewById<ImageView>(R.id.ivRankOneAttention).setImageResource(R.mipmap.icon_rank_gz)
                                        getString(R.string.IM_Attention)
                                    }
                                }
                            }
                        }
                    }
                }
                //第二名
                itemList.removeFirstOrNull().also { if(it?.User == null) clearRankSlot(viewParent,R.id.tvRankTwoCoin,R.id.hvRankTwo,R.id.llRankTwoAttention,R.id.userInfoViewRankTwo) }?.apply {
                    viewParent.findViewById<TextView>(R.id.tvRankTwoCoin).text = Score.toString()
                    viewParent.findViewById<TextView>(R.id.tvRankTwoCoin).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,if(this@refreshAllRankView.type==1)R.mipmap.icon_jinbi2 else R.mipmap.room_charm_mic_item,0)
                    User?.let { upagerInfo->
                        viewParent.findViewById<HeaderView>(R.id.hvRankTwo).apply {
                            // Rank two uses its own listener classes, while ranks one and three
                            // share ProfileClickListener; each listener gets the same refresh
                            // state.
                            setOnClickListener(RankTwoUserClickListener(this,500,500,upagerInfo,refresh))
                            viewParent.findViewById<ImageView>(R.id.vipLevelTwo).showVipLevelIcon(upagerInfo.vip, upagerInfo.viplvl)
                            viewParent.findViewById<LinearLayout>(R.id.llRankTwoAttention).apply {
                                visibility = if(upagerInfo.id == UserManager.getInstance().userId&&upagerInfo.roomid == 0) View.INVISIBLE else View.VISIBLE
                            }.apply { setOnClickListener(RankTwoAttentionClickListener(this,500,500,this,upagerInfo,refresh)) }
                        }
                        // Name and avatar are set outside the HeaderView scope here, but still
                        // only when User is present.
                        viewParent.findViewById<TextView>(R.id.userInfoViewRankTwo).text = upagerInfo.name
                        viewParent.findViewById<HeaderView>(R.id.hvRankTwo).loadUrlNew(upagerInfo.photo?.small_url,true,"true")
                        viewParent.findViewById<TextView>(R.id.tvRankTwoAttention).apply {
                            text=when{
                                upagerInfo.roomid != 0->{
                                    viewParent.findViewById<LinearLayout>(R.id.llRankTwoAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFFFC04D-10")
                                    viewParent.findViewById<TextView>(R.id.tvRankTwoAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                                    viewParent.findViewById<ImageView>(R.id.ivRankTwoAttention).show = true
                                    viewParent.findViewById<ImageView>(R.id.ivRankTwoAttention).loadUrlNew(R.drawable.yinbo,true,"",-1)
                                    getString(R.string.Common_OnLive)
                                }
                                FollowUtil.isFollow(upagerInfo.follow_state) -> {
                                    viewParent.findViewById<ImageView>(R.id.ivRankTwoAttention).show = false
                                    viewParent.findViewById<LinearLayout>(R.id.llRankTwoAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFF4F4F4-12")
                                    viewParent.findViewById<TextView>(R.id.tvRankTwoAttention).setTextColor(Color.parseColor("#FF666666"))
                                    getString(R.string.IM_followed)
                                }
                                else -> {
                                    viewParent.findViewById<LinearLayout>(R.id.llRankTwoAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFFF5D8C-12")
                                    viewParent.findViewById<TextView>(R.id.tvRankTwoAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                                    viewParent.findViewById<ImageView>(R.id.ivRankTwoAttention).show = true
                                    viewParent.findViewById<ImageView>(R.id.ivRankTwoAttention).setImageResource(R.mipmap.icon_rank_gz)
                                    getString(R.string.IM_Attention)
                                }
                            }
                        }
                    }
                }
                //第三名
                itemList.removeFirstOrNull().also { if(it?.User == null) clearRankSlot(viewParent,R.id.tvRankThreeCoin,R.id.hvRankThree,R.id.llRankThreeAttention,R.id.userInfoViewRankThree) }?.apply {
                    viewParent.findViewById<TextView>(R.id.tvRankThreeCoin).text = Score.toString()
                    viewParent.findViewById<TextView>(R.id.tvRankThreeCoin).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,if(this@refreshAllRankView.type==1)R.mipmap.icon_jinbi2 else R.mipmap.room_charm_mic_item,0)
                    User?.let { upagerInfo->
                        viewParent.findViewById<HeaderView>(R.id.hvRankThree).apply {
                            setOnClickListener(ProfileClickListener(this,500,500,upagerInfo,refresh))
                            viewParent.findViewById<ImageView>(R.id.vipLevelThree).showVipLevelIcon(upagerInfo.vip, upagerInfo.viplvl)
                            viewParent.findViewById<LinearLayout>(R.id.llRankThreeAttention).apply {
                                visibility = if(upagerInfo.id == UserManager.getInstance().userId&&upagerInfo.roomid == 0) View.INVISIBLE else View.VISIBLE
                            }.apply { setOnClickListener(RankThreeAttentionClickListener(this,500,500,this,upagerInfo,refresh)) }
                        }
                        viewParent.findViewById<TextView>(R.id.userInfoViewRankThree).text = upagerInfo.name
                        viewParent.findViewById<HeaderView>(R.id.hvRankThree).loadUrlNew(upagerInfo.photo?.small_url,true,"true")
                        viewParent.findViewById<TextView>(R.id.tvRankThreeAttention).apply {
                            text=when{
                                upagerInfo.roomid != 0->{
                                    viewParent.findViewById<LinearLayout>(R.id.llRankThreeAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFFFC04D-10")
                                    viewParent.findViewById<TextView>(R.id.tvRankThreeAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                                    viewParent.findViewById<ImageView>(R.id.ivRankThreeAttention).show = true
                                    viewParent.findViewById<ImageView>(R.id.ivRankThreeAttention).loadUrlNew(R.drawable.yinbo,true,"",-1)
                                    getString(R.string.Common_OnLive)
                                }
                                FollowUtil.isFollow(upagerInfo.follow_state) -> {
                                    viewParent.findViewById<ImageView>(R.id.ivRankThreeAttention).show = false
                                    viewParent.findViewById<LinearLayout>(R.id.llRankThreeAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFF4F4F4-12")
                                    viewParent.findViewById<TextView>(R.id.tvRankThreeAttention).setTextColor(Color.parseColor("#FF666666"))
                                    getString(R.string.IM_followed)
                                }
                                else -> {
                                    viewParent.findViewById<LinearLayout>(R.id.llRankThreeAttention).background=ShapeAndSelectUtil.createShape(activity!!,"#FFFF5D8C-12")
                                    viewParent.findViewById<TextView>(R.id.tvRankThreeAttention).setTextColor(Color.parseColor("#FFFFFFFF"))
                                    viewParent.findViewById<ImageView>(R.id.ivRankThreeAttention).show = true
                                    viewParent.findViewById<ImageView>(R.id.ivRankThreeAttention).setImageResource(R.mipmap.icon_rank_gz)
                                    getString(R.string.IM_Attention)
                                }
                            }
                        }
                    }
                }
                // What remains in itemList is rank four onward. displayItemList is emptied first
                // so rows from the previous request do not stay behind, then filled through
                // addAllNotRepeat.
                displayItemList.clear()
                displayItemList.addAllNotRepeat(itemList)
                // Example: 5 items give 3 podium slots and 2 rows, which hides the empty view;
                // exactly 3 items leave 0 rows and show it.
                mRecyclerView.noItemView?.show = itemList.isEmpty()
            }

        }
    }

    // Runs whenever the request returned, even when items was null or there was no activity; in
    // those cases displayItemList is unchanged.
    adapter.notifyDataSetChanged()
}

/**
 * Blanks a podium slot: score and name text are emptied, the avatar's click listener and
 * background are removed, and the follow button is hidden but keeps its space. Only these four
 * views are touched; the avatar image, VIP icon and button label keep whatever they last showed.
 */
private fun clearRankSlot(viewParent: View, coinId: Int, headerId: Int, attentionId: Int, nameId: Int) {
    viewParent.findViewById<TextView>(coinId).text = ""
    viewParent.findViewById<HeaderView>(headerId).apply { setOnClickListener(null); background = null }
    viewParent.findViewById<LinearLayout>(attentionId).apply { setOnClickListener(null); visibility = View.INVISIBLE }
    viewParent.findViewById<TextView>(nameId).text = ""
}
