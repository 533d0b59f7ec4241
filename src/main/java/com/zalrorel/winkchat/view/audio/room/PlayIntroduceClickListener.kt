/*
 * Shows the room's play introduction, its announcement, in a centered dialog when clicked. The
 * dialog is kept on the room activity so its close button can dismiss it. Managers also see an
 * edit button that opens NoticeEditActivity for a result. The returned text is then sent to the
 * server with the room id inside main {} and written back into the same dialog view.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.NoticeEditActivity
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main

class PlayIntroduceClickListener(
    private val view: View,
    time: Int,
    intervalTime: Int,
    private val activity: BaseAudioRoomActivity,
) : OnPreventRepeatedClickListener(intervalTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The dialog is stored on activity.playIntroduceDialog, and the close button below
        // dismisses it through that field.
        activity.playIntroduceDialog =
            DialogUtil.showCenterDialog(activity, R.layout.dialog_room_play_introduce_message, object : InitView {
                override fun initView(dialogView: View) {
                    dialogView.findViewById<TextView>(R.id.etDialogMsg).text = activity.chatRoomInfo.announcement
                    // The hint is set only when the announcement is empty. Managers get a prompt
                    // to write one, and other users get a no-introduction message.
                    if (TextUtils.isEmpty(activity.chatRoomInfo.announcement)) {
                        dialogView.findViewById<TextView>(R.id.etDialogMsg).hint = if (activity.userStyle.isManager) activity.getString(R.string.Live_AnnouncementText) else dialogView.context.getString(R.string.Live_NoPlayIntroduce)
                    }
                    // The edit button is shown only to managers. For other users it is GONE, so
                    // its listener below cannot be reached.
                    dialogView.findViewById<TextView>(R.id.tvDialogEdit).visibility = if (activity.userStyle.isManager) View.VISIBLE else View.GONE
                    dialogView.findViewById<ImageView>(R.id.ivDialogPlayIntroduceClose).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // With the safe call, nothing happens if playIntroduceDialog is null.
                            activity.playIntroduceDialog?.tryDismiss()
                        }
                    })
                    dialogView.findViewById<View>(R.id.tvDialogEdit).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // The current announcement goes out under the "data" extra, and the
                            // result callback reads the edited text back under that same key.
                            activity.jumpForResult2(Intent(activity, NoticeEditActivity::class.java).apply {
                                putExtra("data", activity.chatRoomInfo.announcement)
                            }, true) { data ->
                                val content = data?.getStringExtra("data") ?: activity.chatRoomInfo.announcement
                                // Saves the edited announcement, then shows it in the dialog
                                main {
                                    // If the result has no "data" string, content falls back to
                                    // the old announcement, so the same text is sent again.
                                    getIPost().editAnnouncement(activity.chatRoomInfo.roomid, content).checkAndGet()
                                    dialogView.findViewById<TextView>(R.id.etDialogMsg).text = content
                                }
                            }
                        }
                    })
                }
            })
    }

}
