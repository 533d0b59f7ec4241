/*
 * Maps taps in the more-options list to actions: position 0 asks the fragment to confirm blocking,
 * position 1 opens ReportActivity for the session's account, and any other position does nothing.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.report.ReportActivity

class MoreDialogCallback(private val dialog: BottomListDialog,private val own: MoreClickListener):BottomListDialog.Callback{
    override fun onItemClick(position: Int) {
        when (position) {
            0 -> {
                own.fragment.showBlackAskAlart()
            }
            1 -> own.fragment.startActivity(ReportActivity.Builder().setScene("chat").setSceneId(0).setAccount(own.fragment.sessionId).build(
                dialog.context
            ))
        }
    }

}
