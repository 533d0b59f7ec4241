/*
 * Binds one follower entry per row of a single-type list adapter and wires its three click
 * targets. setData fills the row from the bean: avatar, name, level badges, age and gender, online
 * status, and a follow button shown only while the user is not followed. The click handlers read
 * the bean again from the shared list by the position they receive, not from the bean passed to
 * setData. Following changes the bean's follow_state in place and then asks the owning
 * FansFragment to refresh its host activity.
 */
package com.zalrorel.winkchat.view.follow

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.extend.isLenovo
import com.zalrorel.winkchat.utils.extend.jumpToUserInfoActivity
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_follow_or_fans.view.*

class FansAdapter(list: List<Follow2Bean>, layoutId: Int, headView: View, private val fragment: FansFragment) : BaseLtAdapterOneType<Follow2Bean>(list, layoutId, headView) {
    override fun setData(v: ViewFind, b: Follow2Bean, i: Int, h: BaseLtViewHolder) {
        val simpleUserData = b
        v.containerView!!.vipView.setData(simpleUserData.photo?.small_url,
                false, 0,false)
        v.containerView!!.tvName.setText(simpleUserData.name)

        // Gold name for VIP users, dark grey otherwise: vip = true gives "#F4BD2A", vip = false
        // gives "#333333".
        v.containerView!!.tvName.setTextColor((simpleUserData.vip.yes("#F4BD2A".toColor()))
                .no("#333333".toColor()))
        v.containerView!!.tvUserLevel.setUserNameAndLevel(
                null, simpleUserData.coinlv,simpleUserData.charmlv,simpleUserData.viplvl, simpleUserData.vip)
        v.containerView!!.tvGender.setText(simpleUserData.age.toString())
        // Only gender 1 gets the male icon; every other value, including unknown ones, gets the
        // female icon.
        v.containerView!!.ivGender.setImageResource((simpleUserData.gender == 1)
                .yes(R.mipmap.img_choman)
                .no(R.mipmap.img_chowoman))
        // Gender 1 gets the first shape and any other value gets the second; both need the
        // fragment's activity, so this row must be bound while the fragment is attached.
        v.containerView!!.llGender.background = (simpleUserData.gender == 1)
                .yes(ShapeAndSelectUtil.createShape(fragment.activity!!, "#3BB0F7-7"))
                .no(ShapeAndSelectUtil.createShape(fragment.activity!!, "#FF54A8-7"))
        // An online user shows the localized online label; an offline user shows the od value
        // formatted by StringUtil.formatTime.
        v.containerView!!.tvCityAndTime.setText((simpleUserData.online.yes(fragment.getString(R.string.Chat_Online)))
                .no(StringUtil.formatTime(simpleUserData.od)).toString())
        v.containerView!!.llFriend.setShow(!FollowUtil.isFollow(simpleUserData.follow_state))
        // The icon inside the follow button is hidden on every bind.
        v.containerView!!.ivFriend.setShow(false)

        //如果是未关注
        setViewClick(h, v.containerView!!.llFriend, true) {
            val bean = list[it]
            // The follow request is sent only while the button still shows the attention label;
            // with any other label the click does nothing.
            if (v.containerView!!.tvFriend.text == R.string.IM_Attention.toText()) {
                FollowUtil.follow(fragment, list[it].id) {
                    // Here `it` is the new follow state from FollowUtil.follow, not the row
                    // position. It is written into the list's bean so the state holds on the next
                    // bind.
                    bean.follow_state = it
                    // The button is hidden only if the new state counts as followed, but the host
                    // activity is refreshed in either case.
                    if (FollowUtil.isFollow(it)) v.containerView!!.llFriend.setShow(false)
                    fragment.refreshActivity()
                }

            }
        }

        setViewClick(h, v.containerView!!.vipView, true) {
            // On Lenovo devices and on Android versions before Lollipop, the profile is opened
            // with a plain intent carrying only the account id. Other devices use
            // jumpToUserInfoActivity, which also receives the avatar image, the name view and the
            // photo URL.
            if (fragment.isLenovo() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val context: Context = fragment.activity!!
                context.startActivity(Intent(context, UserInfoActivity::class.java).also { intent ->
                    intent.putExtra("account_key", list[it].id)
                })
            }
            else fragment.jumpToUserInfoActivity(list[it].id, v.containerView!!.vipView.ivHead, v.containerView!!.tvName,list[it].photo?.small_url ?: "")
        }

        // whole item opens the chat with this user
        setViewClick(h, h.itemView, true) {
            val simpleUserData = list[it]
            val context: Context = fragment.activity!!
            // The chat screen receives the user id as sessionId and the display name as
            // sessionName.
            context.startActivity(Intent(context, P2PChatActivity::class.java).also { intent ->
                intent.putExtra("sessionId", simpleUserData.id)
                intent.putExtra("sessionName", simpleUserData.name)
            })
        }
    }


}
