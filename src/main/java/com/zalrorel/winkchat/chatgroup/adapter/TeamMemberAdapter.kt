/*
 * Binds one member row per FamilySimpleUser in a member list that shows each member's silenced
 * state. It loads a round avatar and sets the name, VIP badge, gender-colored info chip, age and a
 * status marker. A null item leaves the row as it was.
 */
package com.zalrorel.winkchat.chatgroup.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser

class TeamMemberAdapter (private val context: Context, datas: List<FamilySimpleUser> ) : BaseQuickAdapter2<FamilySimpleUser, BaseViewHolder>(R.layout.set_silent_member_item,datas){

    override fun convert2(helper: BaseViewHolder, item: FamilySimpleUser?) {
        item?.run {
            val img = helper.getView<ImageView>(R.id.avatar)
            val name = helper.getView<TextView>(R.id.name)
            val vipImg = helper.getView<ImageView>(R.id.vip)
            Glide.with(context)
                .load(item.photo_url)
                .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
                .circleCrop()
                .into(img)
            name.text = item.name

            // Only VIP levels 1 to 5 have a badge; any other level maps to 0, which hides the
            // badge view.
            val vip = when(item.viplvl){
                1->R.mipmap.img_vip1
                2->R.mipmap.img_vip22
                3->R.mipmap.img_vip3
                4->R.mipmap.img_vip4
                5->R.mipmap.img_vip5
                else -> 0
            }
            if (vip > 0) {
                vipImg.visibility = View.VISIBLE
                vipImg.setImageResource(vip)
            } else {
                vipImg.visibility = View.GONE
            }

            val info = helper.getView<View>(R.id.info)
            // Gender 1 gets the blue background and the men icon, and any other value gets the
            // pink one and the women icon.
            info.setBackgroundEx(if(item.gender==1) "#3BB0F7-10" else "#FF54A8-10")
            helper.getView<ImageView>(R.id.genderImg).setImageResource(if(item.gender==1) R.mipmap.men_gender else R.mipmap.women_gender)
            helper.setText(R.id.age,item.age.toString())
            // The status marker follows mute, so it shows only for silenced members.
            helper.setVisible(R.id.status,item.mute)
        }
    }

}
