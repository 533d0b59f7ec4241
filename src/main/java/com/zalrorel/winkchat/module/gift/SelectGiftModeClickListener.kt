/*
 * Opens a small popup under the select-all button where the user chooses between selecting
 * everyone on the mic and selecting the whole room. Each choice sets dialog.isSelectAllRoom, calls
 * dialog.setSelectStatus with the shared user list, and closes the popup. The ivDown arrow shows
 * icon_more_s while the popup is open and returns to icon_more_u whenever the popup is dismissed,
 * whatever the cause.
 */
package com.zalrorel.winkchat.module.gift

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 礼物弹窗 - 选择麦上全选或全房
 */
class SelectGiftModeClickListener(
    private val view: View,
    time: Int,
    delay: Int,
    private val dialog: GiftDialog,
    private val users: List<MicrUserInfo>
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        dialog.findViewById<ImageView>(R.id.ivDown).setBackgroundResource(R.mipmap.icon_more_s)
        // Declared lateinit so the item listeners below can dismiss a popup that is built only
        // after them; they can fire only once it is shown.
        lateinit var popup: PopupWindow
        val pop =
            LayoutInflater.from(dialog.context)
                .inflate(R.layout.popup_select_gift_mode, null, false)
        //设置背景
        pop.setBackgroundEx("#80000000-7.2")
        val tvMike = pop.findViewById<TextView>(R.id.tvAllMike)
        tvMike.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(clickView: View?) {
                if (clickView == null) {
                    uploadNullPointerException()
                }
                dialog.isSelectAllRoom = false
                // Counts the selected users. For example, 3 of 3 selected makes isSelectAll true,
                // 2 of 3 makes it false, and an empty list gives 0 == 0, which is true.
                var j = 0
                users.forEach {
                    j += if (it.isSelect) 1 else 0
                }
                dialog.isSelectAll = (j == users.size)
                dialog.setSelectStatus(users)
                popup.dismiss()
            }
        })
        val tvRoom = pop.findViewById<TextView>(R.id.tvAllRoom)
        tvRoom.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(clickView: View?) {
                if (clickView == null) {
                    uploadNullPointerException()
                }
                // Whole-room mode leaves isSelectAll and each user's isSelect unchanged.
                dialog.isSelectAllRoom = true
                dialog.setSelectStatus(users)
                popup.dismiss()
            }
        })

        //创建并显示popWindow
        popup = PopupWindow(pop, R.dimen.dp62.toDimenInt(), R.dimen.dp67.toDimenInt())
        // Restoring the icon here, rather than in each item listener, also covers dismissals that
        // come from outside the popup.
        popup.setOnDismissListener {
            dialog.findViewById<ImageView>(R.id.ivDown).setBackgroundResource(R.mipmap.icon_more_u)
        }
        popup.isOutsideTouchable = true
        // Anchored below gift_bar_all_select, offset 30 pixels to the right and the dp9 dimension
        // downward.
        popup.showAsDropDown(
            dialog.findViewById<TextView>(R.id.gift_bar_all_select),
            30,
            R.dimen.dp9.toDimenInt()
        )
    }
}
