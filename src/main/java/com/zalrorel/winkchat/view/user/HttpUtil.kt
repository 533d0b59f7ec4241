package com.zalrorel.winkchat.view.user

import android.app.Activity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog

/**
 * Reporting a user from the profile page: the reasons to choose from and the report itself.
 */
object HttpUtil {

    /**
     * Lists the configured report reasons of the given flag in a bottom sheet; the chosen one's
     * title and id go to callback. Without a loaded config nothing is shown.
     */
    fun getFeedbackTypes(activity: Activity, flag: Int, callback: (String, Int) -> Unit) {
        val reasons = Config.getConfig()?.result?.report_reason?.filter { it.flag == flag } ?: return
        val dialog = BottomListDialog(activity)
        dialog.setItemList(reasons.map { it.title as CharSequence })
        dialog.setCallback { index ->
            dialog.dismiss()
            callback(reasons[index].title, reasons[index].id)
        }
        dialog.show()
    }

    /**
     * Reports user userId for reason reasonId, with description and the ids of any photos; success
     * runs once the server took it.
     */
    fun feedback(userId: String, reasonId: Int, description: String, photoIds: String?, success: () -> Unit) {
        iPost.rxReport(userId, reasonId, "user", null, description, photoIds ?: "")
            .startRequest(INetObserver.NoNetObserver.getInstance()) {
                R.string.Dynamic_ReportSucces.showToast()
                success()
            }
    }
}
