/*
 * Binds each GiveVipItem into a give_vip_item row: the avatar is loaded through the owning
 * fragment, then the "ID:" label, nickname and selection marker are set. The chosen row is kept as
 * a position in selectPosition, and setSelectPosition only stores it, so the marker moves only
 * when rows are rebound.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color

import androidx.fragment.app.Fragment

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.give_vip_item.view.*

class SelectGiveVipAdapter(val fragment: Fragment,val data: ArrayList<GiveVipItem>) : BaseQuickAdapter2<GiveVipItem, BaseViewHolder>(R.layout.give_vip_item,data){

    // -1 matches no adapter position, so at first no row is marked.
    private var selectPosition = -1

    fun setSelectPosition(selectPosition: Int) {
        this.selectPosition = selectPosition
    }

    override fun convert2(helper: BaseViewHolder, item: GiveVipItem?) {
        item?:return
        helper.itemView.avatar.loadUrlInFragment(item.avatar,fragment,false,"true")
        helper.itemView.user_id.text = "ID:${UserInfo.castUserId(item.id)}"
        helper.itemView.nick.text = item.nick
        helper.itemView.select.isSelected = selectPosition ==helper.adapterPosition
        // VIP users get the gold nickname color, others dark grey.
        helper.itemView.nick.setTextColor(Color.parseColor(if(item.vip) "#fff4bd2a" else "#333333"))
    }
}
