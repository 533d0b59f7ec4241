/*
 * Builds a small dropdown popup for a chat room with two actions, report and close, and shows it
 * under a given anchor view. The constructor inflates the layout into a PopupWindow sized from the
 * dp120 and dp110 dimens and wires both buttons, so show can be called right after construction.
 * Report checks the caller's room role and login state before it dismisses the popup and opens
 * ReportActivity for the room. Close dismisses the popup and then runs the caller's close
 * callback.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.PopupWindow
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.report.ReportActivity

class RoomMorePopWindow(
    val context: Context,
    roomId: Int,
    close: () -> Unit
) {
    /**
     * Assigned once in init and read by both click handlers, which dismiss through it.
     */
    private var pop: PopupWindow? = null

    init {
        val inflate = View.inflate(context, R.layout.pop_room_more, null)
        pop = PopupWindow(
            context.resources.getDimension(R.dimen.dp120).toInt(),
            context.resources.getDimension(R.dimen.dp110).toInt()
        )
        pop?.contentView = inflate
        pop?.isOutsideTouchable = true
        pop?.isFocusable = true
        // An empty background drawable works with isOutsideTouchable and isFocusable so that a tap
        // outside the popup can dismiss it.
        pop?.setBackgroundDrawable(BitmapDrawable())
        // 举报
        inflate.findViewById<View>(R.id.jubao).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    // A null view is only reported; the handler still goes on.
                    uploadNullPointerException()
                }
                // Super admins are stopped here: the tap does nothing and the popup stays open.
                when (RoomInfoManager.getInstance().userStyle) {
                    RoomUserStyle.SUPER_ADMIN -> return
                    else -> {

                    }
                }
                // judgeLoginAndShowDialog takes an Activity, so this cast throws if context is not
                // one; the first element of the returned pair is the login state.
                var judgeLoginAndShowDialog = UserManager.getInstance().judgeLoginAndShowDialog(context as Activity)
                if (!(judgeLoginAndShowDialog.first === UserManager.LoginState.LOGINED)) {
                    return
                }
                // 不是超级管理员
                if (pop != null) {
                    pop?.dismiss()
                }
                // The report targets the room itself: an empty account, scene "room", and the room
                // id widened to Long as the scene id.
                val intent = ReportActivity.Builder()
                    .setAccount("")
                    .setScene("room")
                    .setSceneId(roomId.toLong())
                    .setChatRoom(true)
                    .build(context)
                this@RoomMorePopWindow.context.startActivity(intent)
            }
        })
        //关闭
        inflate.findViewById<View>(R.id.close)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    if (pop != null) {
                        pop?.dismiss()
                    }
                    // The callback runs after dismiss, so the caller sees the popup already gone.
                    close.invoke()
                }
            })
    }

    fun show(view: View) {
        if (context is BaseActivity) {
            // Nothing is shown while the hosting BaseActivity is finishing; other context types
            // get no such check.
            if (context.isOnFinish) return
        }
        // Any exception from showAsDropDown is swallowed, so show never throws.
        try {
            pop?.showAsDropDown(view)
        } catch (e: Exception) {
        }
    }
}
