/*
 * Sets up the report list inside a report bottom sheet for the given user in MeetFragment. Tapping
 * a reason closes fragment.alertReportDialog and posts a report with the user id, the tapped
 * index, the source "meet" and 0L. The response shows a success toast and a follow-up report
 * dialog. When an IntCall result comes back, it passes that result as a string to
 * BaseActivity.reportPhotoToService.
 */
package com.zalrorel.winkchat.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.IntCall
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.showReportDialog
import com.zalrorel.winkchat.view.adapter.MatchReportAdapter
import com.zalrorel.winkchat.view.toast.IToast

class MeetReportInitView(private val fragment: MeetFragment, private val user: User) : InitView {
    override fun initView(v: View) {
        val rv = v.findViewById<RecyclerView>(R.id.match_report)
        DialogUtil.updateReportBottomDialog(fragment.context, rv)
        // The cast throws ClassCastException if rv holds any other adapter type.
        val adapter = rv.adapter as MatchReportAdapter
        adapter.setReportItemclickListener(object : MatchReportAdapter.ReportItemclickListener {
            override fun onItemclick(i: Int) {
                // The field is cleared even when it was already null, so no dialog stays stored
                // after a tap.
                if (fragment.alertReportDialog != null) DialogUtilKt.tryDismiss(fragment.alertReportDialog!!)
                fragment.alertReportDialog = null

                // The tapped position i is sent as the report reason.
                PostRequest.report(
                    user.id,
                    i,
                    "meet",
                    0L,
                    object : PostRequest.onCallbackListener {
                        override fun onResponse(
                            type: ResponseType.type,
                            msg: String,
                            callback: RCallback?
                        ) {
                            // Success toast and report dialog appear on any response while the
                            // fragment is attached, whatever the type or msg.
                            val activity = fragment.activity ?: return
                            IToast.show(
                                fragment.context,
                                fragment.getString(R.string.Dynamic_ReportSucces)
                            )
                            activity.showReportDialog()

                            // Both activity and callback must be present; the casts to
                            // BaseActivity and IntCall throw if they hold other types.
                            if (fragment.activity != null && callback != null) {
                                (fragment.activity as BaseActivity).reportPhotoToService(
                                    "" + (callback as IntCall).result
                                )
                            }
                        }
                    })
            }
        })
    }
}
