/*
 * Opens a room when a row in the family room list is tapped, reading the row's RoomListItem from
 * the activity's adapter by position. If the channel forces login and the user is not logged in,
 * the login check with a loading dialog and the room entry both run in a block passed to
 * activity.main; otherwise the room is entered directly.
 */
package com.zalrorel.winkchat.view.family

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManagerUtil
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.main

internal class FamilyItemClickListener(private val activity: FamilyActivity)
    :BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>, view: View, position: Int) {
        (activity.adapter.getItem(position) as RoomListItem?)?.apply {
            if (AppUtil.isForceLoginChannel() && !UserManager.getInstance().isLogin) {
                activity.main {
                    UserManagerUtil.checkLoginWithLoadingDialog(activity)
                    activity.enterRoom(roomid)
                }
                return@onItemClick
            }
            activity.enterRoom(roomid)
        }
    }
}
