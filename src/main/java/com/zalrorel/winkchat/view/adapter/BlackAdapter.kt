/*
 * Binds blocked-contact entries into list rows showing avatar, name, country flag, gender icon and
 * age. The isBlack flag picks the row's mode. When it is set, each row shows a remove button that
 * unblocks the user through the hosting BlackListActivity and the NIM FriendService, then drops
 * the row from the adapter's own list. When it is clear, tapping a row opens P2PChatActivity for
 * that user.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.Intent
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ContactBlocked
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.settings.BlackListActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import kotlinx.android.synthetic.main.item_black.*

class BlackAdapter(list: List<ContactBlocked>, val activity: BlackListActivity, var isBlack: Boolean = false) : BaseLtAdapterOneType<ContactBlocked>(list, R.layout.item_black) {
    // Runs on every bind of a recycled row, so each view it touches must be set on every pass, or
    // the previous row's values stay visible.
    override fun setData(v: ViewFind, b: ContactBlocked, i: Int, h: BaseLtViewHolder) {
        v.friend_item_avater_icon.setData(b?.user?.photo?.small_url,b?.user?.isVip,b?.user?.viplvl,b?.user?.isOnline)
        v.friend_item_label.text = b.user?.name

        // VIP users get the R.color.color_dac090 name color and everyone else gets dark grey, so both
        // branches must set it on every bind.
        v.friend_item_label.setTextColor(v.view.resources.getColor(if (b?.user?.isVip==true) R.color.color_dac090 else R.color.color_333))

        v.friend_item_country_icon.loadGq(b.user?.cc)

            // Each branch sets both icons: 1 shows only the man icon, 2 shows only the woman icon,
            // and any other value or a missing user hides both.
            when(b.user?.gender){
                1->{
                    v.friend_item_woman_icon.setShow(false)
                    v.friend_item_man_icon.setShow(true)
                }
                2->{
                    v.friend_item_woman_icon.setShow(true)
                    v.friend_item_man_icon.setShow(false)
                }
                else ->{
                    v.friend_item_woman_icon.setShow(false)
                    v.friend_item_man_icon.setShow(false)
                }
            }

        v.friend_item_age.text = b.user?.age.toString()

        // isBlack is read here only when a row is bound, so changing it needs a rebind before the
        // remove buttons appear or disappear.
        v.tvRemove.setShow(isBlack)

        // Outside the block list, tapping an item opens the chat with that user
        setViewClick(h) {
            // The lambda's argument is used as the index into list, and isBlack is read when the
            // click happens, not when the row is bound.
            if(!isBlack)
            list!![it].let {
                v.context.startActivity(
                    Intent(
                        v.context,
                        P2PChatActivity::class.java
                    ).apply {
                        putExtra("sessionId", it.user?.id)
                        putExtra("sessionName", it.user?.name)
                    })

            }
        }
        // The order matters: both unblock calls read list[it].id before removeAt shifts later
        // items down one slot. notifyDataSetChanged then rebinds every row, so the indices the
        // click handlers receive match the shortened list.
        setViewClick(h, v.tvRemove) {
            activity.cancelBlock(list!![it].id)
            NIMClient.getService(FriendService::class.java).removeFromBlackList(list!![it].id)
            list?.removeAt(it)
            notifyDataSetChanged()
        }
    }

}
