/*
 * Toggles selection of every user on the mic in the gift dialog, but only while whole-room mode is
 * off. It flips dialog.isSelectAll, writes isSelect on each user in the shared list, refreshes the
 * adapter, and restyles the select-all button. Clicks that repeat within the delay are filtered by
 * the base listener.
 */
package com.zalrorel.winkchat.module.gift

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 礼物弹窗 - 麦上全选
 */
class SelectAllMicClickListener(
    private val view: View,
    time: Int,
    delay: Int,
    private val dialog: GiftDialog,
    private val users: List<MicrUserInfo>,
    private val likesAdapter: GiftDialog.UsersAdapter
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        //未选择全房时，切换麦上全选
        if (!dialog.isSelectAllRoom) {
            //自己主动进行全选和取消
            dialog.isSelectAll = !dialog.isSelectAll
            //选中
            if (dialog.isSelectAll) {
                users.forEach {
                    it.isSelect = true
                }
                // The user objects were changed in place, so the adapter is told to redraw every
                // row.
                likesAdapter.notifyDataSetChanged()
                dialog.findViewById<TextView>(R.id.gift_bar_all_select)
                    .background = ShapeAndSelectUtil.createShape(dialog.context, "#FE6284-4")
                dialog.findViewById<TextView>(R.id.gift_bar_all_select)
                    .setTextColor("#FFFFFF".toColor())
                // Send-all is enabled only when there is exactly one user and
                // currPackageGiftNumber is positive. For example, two users selected leaves it
                // disabled even when the package holds gifts.
                dialog.findViewById<TextView>(R.id.tvSendAll).isEnabled = (users.size == 1 && dialog.giftView.currPackageGiftNumber > 0)
            } else {
                users.forEach {
                    it.isSelect = false
                }
                likesAdapter.notifyDataSetChanged()
                dialog.findViewById<TextView>(R.id.gift_bar_all_select)
                    .background = ShapeAndSelectUtil.createShape(dialog.context, "1-#FE708B-1-4")
                dialog.findViewById<TextView>(R.id.gift_bar_all_select)
                    .setTextColor("#FE6284".toColor())
                // Deselecting everyone always disables send-all.
                dialog.findViewById<TextView>(R.id.tvSendAll).isEnabled = false
            }
            // Inside this branch isSelectAllRoom is false, so the label always resolves to
            // Live_GiftSelectAll.
            dialog.findViewById<TextView>(R.id.gift_bar_all_select).text =
                dialog.activity.getString(if (dialog.isSelectAllRoom) R.string.Live_RoomAllMemmer else R.string.Live_GiftSelectAll)
        }
    }
}
