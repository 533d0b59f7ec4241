/*
 * Binds one followed user's data into a list row and wires its two taps: the avatar opens the
 * user's profile and the rest of the row opens a one-to-one chat. FollowAdapter reads rows from
 * the list it is given and uses its owning FollowFragment's activity as the context for drawables
 * and started screens, so rows must only be bound while that fragment is attached. Both click
 * handlers look the user up by the position handed to them rather than by the bound bean.
 */
package com.zalrorel.winkchat.view.follow

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.isLenovo
import com.zalrorel.winkchat.utils.extend.jumpToUserInfoActivity
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.VipHeadView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class FollowAdapter(
    list: List<Follow2Bean>,
    layoutId: Int,
    view: View?,
    private val iFollowFragment: FollowFragment
) : BaseLtAdapterOneType<Follow2Bean>(list, layoutId, view) {

    /**
     * Each bind writes every shown value in both of its branches, including the hidden friend
     * badge, so a recycled row never keeps the previous user's look.
     */
    override fun setData(v: ViewFind, b: Follow2Bean, i: Int, h: BaseLtViewHolder) {
        val bean = b
        v.containerView.findViewById<VipHeadView>(R.id.vipView).setData(bean.photo?.small_url, false, 0, false)
        v.containerView.findViewById<TextView>(R.id.tvName).text = bean.name
        v.containerView.findViewById<UserInfoView>(R.id.tvUserLevel).setUserNameAndLevel(null, bean.coinlv, bean.charmlv, bean.viplvl,bean.vip)
        // VIP users get a gold name and all others dark grey.
        val nameColor = if (bean.vip) "#F4BD2A".toColor() else "#333333".toColor()
        v.containerView.findViewById<TextView>(R.id.tvName).setTextColor(nameColor)

        v.containerView.findViewById<TextView>(R.id.tvGender).text = bean.age.toString()
        // Gender 1 selects the first icon and the blue badge shape; any other value, including 0,
        // falls to the second icon and the pink one.
        v.containerView.findViewById<ImageView>(R.id.ivGender).setImageResource(
            if (bean.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman
        )

        v.containerView.findViewById<LinearLayout>(R.id.llGender).background =
            (bean.gender == 1).yes(ShapeAndSelectUtil.createShape(iFollowFragment.activity!!, "#3BB0F7-7")) no ShapeAndSelectUtil.createShape(iFollowFragment.activity!!, "#FF54A8-7")
        v.containerView.findViewById<LinearLayout>(R.id.llFriend).setShow(false)

        // Online users show the online label; offline ones show their last-seen value od passed
        // through StringUtil.formatTime.
        v.containerView.findViewById<TextView>(R.id.tvCityAndTime).text =
            (bean.online.yes(iFollowFragment.getString(R.string.Chat_Online)) no StringUtil.formatTime(bean.od)).toString()

        setViewClick(h, v.containerView.findViewById<VipHeadView>(R.id.vipView), true) {
            // On these devices the profile opens with a plain intent carrying only the account id;
            // otherwise jumpToUserInfoActivity also receives the head image, the name view and the
            // small photo url, or an empty string when there is no photo.
            if (iFollowFragment.isLenovo() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val context: Context = iFollowFragment.activity!!
                context.startActivity(Intent(context, UserInfoActivity::class.java).apply {
                    putExtra("account_key", list[it].id)
                })
            }
            else iFollowFragment.jumpToUserInfoActivity(
                list[it].id,
                v.containerView.findViewById<VipHeadView>(R.id.vipView).ivHead,
                v.containerView.findViewById<TextView>(R.id.tvName),
                list[it].photo?.small_url ?: ""
            )
        }
        // the whole item opens the chat with this user
        setViewClick(h, isTheClick = true) {
            // The user is read from list by position at tap time, so the chat opens for whoever
            // sits at that index when tapped.
            list[it].let {
                val context: Context = iFollowFragment.activity!!
                context.startActivity(Intent(context, P2PChatActivity::class.java).apply {
                    putExtra("sessionId", it.id)
                    putExtra("sessionName", it.name)
                })
            }
        }
    }
}
