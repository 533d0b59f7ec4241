/*
 * Binds hot-user items. An item flagged isNeedDelete fades out and has its views blanked instead
 * of bound. Other items show the VIP icon, tag, name and avatar. VIP users get a VIP background
 * with the tag hidden, while other users' tags cycle through five backgrounds by position.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.animation.AlphaAnimation
import android.widget.ImageView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.HotUserBean
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.iwidget.CircleImageView

import com.chad.library.adapter.base.BaseViewHolder

class HotUserAdapter(datas: List<HotUserBean>) : BaseQuickAdapter2<HotUserBean, BaseViewHolder>(R.layout.item_hot_user, datas.toMutableList()) {
    val bgIds = intArrayOf(R.drawable.tag_bg1,R.drawable.tag_bg2,R.drawable.tag_bg3,R.drawable.tag_bg4,R.drawable.tag_bg5)

    override fun convert2(helper: BaseViewHolder, item: HotUserBean?) {
        // Header rows are subtracted so the first data item uses the first tag background.
        val position = helper.adapterPosition - this.headerLayoutCount
        val views = helper.itemView
        if(item?.isNeedDelete == true){
            //发生变化要删除了
            val alpha = AlphaAnimation(0.8f,0f)
            alpha.duration = 300L
            alpha.fillAfter = true
            alpha.repeatCount = 0
            views.startAnimation(alpha)
            helper.setText(R.id.tv_name,"")
            helper.setImageResource(R.id.iv, R.color.transparent)
            helper.setBackgroundColor(R.id.tv_tag, R.color.transparent.toColor())
            helper.setBackgroundColor(R.id.view, R.color.transparent.toColor())
            return
        }


        // A recycled view may still hold a finished fade with fillAfter, which would leave a live
        // item invisible.
        views.clearAnimation()
        helper.getView<ImageView>(R.id.iv_vip).showVipLevelIcon(item?.user?.isVip(),item?.user?.viplvl)
        if(item?.user?.isVip() == true){
            helper.setBackgroundRes(R.id.view,R.drawable.hot_user_vip)
            helper.setVisible(R.id.tv_tag,false)
        }else{
            // For example, position 7 gives 7 rem 5 = 2, so it uses tag_bg3.
            helper.setBackgroundRes(R.id.tv_tag, bgIds[position.rem(bgIds.size)])
            helper.setBackgroundRes(R.id.view,R.drawable.hot_user)
            helper.setVisible(R.id.tv_tag,true)
        }
        helper.setText(R.id.tv_tag,item?.tag)
        helper.setText(R.id.tv_name,item?.user?.name)
        helper.getView<CircleImageView>(R.id.iv).loadUrl(item?.user?.photo?.small_url)
    }



}
