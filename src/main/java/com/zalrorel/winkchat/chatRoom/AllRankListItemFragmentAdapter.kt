/*
 * Binds one ranking entry to a list row: the avatar, the name with levels, the rank number, the
 * score with an icon, and a follow button that has three looks. The BaseLtAdapterOneType base
 * calls setData for each row, using the rows built from oneLists and oneLayouts. The fragment
 * supplies the strings and its type field. Clicks on the avatar go to AllRankItemClickListener and
 * clicks on the follow button go to AllRankItemFollowListener, and each is given the row's user,
 * bean and this adapter.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

/**
 *排行榜列表Item
 */
class AllRankAdapter(private val list: List<AllRankItemBean>, private val itemLayoutId: Int, oneLists: List<AllRankItemBean>, oneLayouts: Int, val allRankListFragment: AllRankListItemFragment) :
    BaseLtAdapterOneType<AllRankItemBean>(oneLists, oneLayouts) {
    override fun setData(v: ViewFind, b: AllRankItemBean?, i: Int, h: BaseLtViewHolder) {
        // b must not be null, or the !! throws NullPointerException. An entry without a User
        // returns here, before any view of the row is touched.
        val bean=b!!
        val user=bean.User?:return
        // The ViewFind must also be a LayoutContainer with a non-null containerView, or the cast
        // or the !! throws.
        val itemView=(v as LayoutContainer).containerView!!
        itemView.findViewById<VipHeadView>(R.id.headView).setData(user.photo?.small_url,false,0,false)
        val headView=itemView.findViewById<VipHeadView>(R.id.headView)
        headView.setOnClickListener(AllRankItemClickListener(headView,500,500,user,v,bean,this@AllRankAdapter))
        itemView.findViewById<UserInfoView>(R.id.userInfoView).setUserNameAndLevel(user.name, user.coinlv, user.charmlv, user.viplvl,user.vip)
        val llAttention=itemView.findViewById<LinearLayout>(R.id.llAttention)
        // The button hides only when the entry is the signed-in user and that user is not live. A
        // live signed-in user still sees it, showing the on-live state.
        llAttention.setShow(bean.User?.id!=UserManager.getInstance().userId||user.roomid!=0)
        llAttention.setOnClickListener(AllRankItemFollowListener(llAttention,500,500,user,v,bean,this@AllRankAdapter))
        val tvAttention=itemView.findViewById<TextView>(R.id.tvAttention)
        val ivAttention=itemView.findViewById<ImageView>(R.id.ivAttention)
        // Order matters: roomid is checked first, so a live user shows On Live even when already
        // followed. Only users who are not live fall to the followed or follow states. Each branch
        // sets the background, text color and icon together, so a recycled row keeps nothing from
        // the look of its previous entry.
        tvAttention.text=when{
            user.roomid!=0->{
                llAttention.background=ShapeAndSelectUtil.createShape(v.context,"#FFFFC04D-12")
                tvAttention.setTextColor(Color.parseColor("#FFFFFFFF"))
                ivAttention.setShow(true)
                ivAttention.loadUrlNew(R.drawable.yinbo,true,"",-1)
                allRankListFragment.getString(R.string.Common_OnLive)
            }
            FollowUtil.isFollow(user.follow_state)->{
                tvAttention.setTextColor(Color.parseColor("#FF666666"))
                llAttention.background=ShapeAndSelectUtil.createShape(v.context,"#FFF4F4F4-12")
                ivAttention.setShow(false)
                allRankListFragment.getString(R.string.IM_followed)
            }
            else->{
                llAttention.background=ShapeAndSelectUtil.createShape(v.context,"#FFFF5D8C-12")
                tvAttention.setTextColor(Color.parseColor("#FFFFFFFF"))
                ivAttention.setShow(true)
                ivAttention.setImageResource(R.mipmap.icon_rank_gz)
                allRankListFragment.getString(R.string.IM_Attention)
            }
        }
        itemView.findViewById<TextView>(R.id.tvRankNum).text= bean.No.toString()
        val tvCoin=itemView.findViewById<TextView>(R.id.tvCoin)
        tvCoin.text=bean.Score.toString()
        // The score icon sits at the end of the text. Fragment type 1 uses the coin icon, and any
        // other type uses the charm icon.
        tvCoin.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,
            if(allRankListFragment.type==1) R.mipmap.icon_jinbi2
            else R.mipmap.room_charm_mic_item
            ,0)
    }
}
