/*
 * Handles taps on the user-profile bottom menu by index: 1 starts a report, 0 blocks the shown
 * user, and any other index sends a follow request. Reporting and following use RxJava results and
 * the INetDSL helper, while blocking runs in a main-thread coroutine that first reloads the user
 * to decide whether to ask for confirmation. The block and follow branches afterwards write
 * activity.userInfo.follow_state and toggle the llAttention layout so the profile reflects the new
 * relation.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.alert.DialogReportList
import com.zalrorel.winkchat.view.alert.DialogReportReply
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.follow.FollowUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private class UserInfoMoreDialogCallback(private val dialog: BottomListDialog, private val activity: UserInfoActivity)
    : BottomListDialog.Callback {
    override fun onItemClick(position: Int) {
        when (position) {
            1 -> {
                DialogReportList.show(activity, object : DialogReportList.DialogReportListClickListener {
                    override fun onItemclick(report_reason: Int) {
                        // Once a reason is picked, the report for curAccount is sent on the IO
                        // scheduler and handled on the main thread, and only a successful result
                        // opens the reply dialog.
                        IPost.rxReport(activity.curAccount, report_reason, "chat", 0, "", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Int>(activity) {
                            override fun onSuccess(result: Int) {
                                DialogReportReply.show(activity, object : DialogReportReply.DialogReportReplyListener {
                                    override fun onDismiss() {
                                    }
                                })
                            }
                        })
                    }

                    override fun onDismiss() {

                    }
                })
            }
            0 -> {
                // The !! throws if the activity has no current account, so this branch needs
                // curAccount to be set.
                val userId = activity.curAccount!!
                val isShowDialog = true
                // Runs after a successful block request and skips a finishing activity, then flips
                // the cached follow state: a followed user becomes 0 with llAttention shown,
                // anything else becomes 1 with llAttention hidden.
                val listener = listener@{
                    if (activity.isFinishing) {
                        return@listener
                    }
                    val layout = activity.findViewById<LinearLayout>(R.id.llAttention)
                    layout.visibility = if (activity.userInfo != null && FollowUtil.isFollow(activity.userInfo!!.follow_state)) {
                        activity.userInfo?.follow_state = 0
                        View.VISIBLE
                    } else {
                        activity.userInfo?.follow_state = 1
                        View.GONE
                    }

                }
                // Loading is shown on the top activity and dismissed once fresh user info arrives,
                // before any block request starts.
                AppManager.getAppManager().currentActivity()?.showLoading()
                launchMain {
                    // The choice below depends on this freshly fetched follow state, not on
                    // activity.userInfo.
                    val info: UserInfo = IPost.rxGetUserInfo(userId, "").checkAndGet()
                    dismissLoading()
                    if (FollowUtil.isFollow(info.follow_state)) {
                        if (isShowDialog) {
                            // a followed user is only blocked after confirmation
                            var confirmDialog: Dialog? = null
                            // confirmDialog is declared before assignment so the Sure listener can
                            // capture and dismiss its own dialog.
                            confirmDialog = DialogUtil.createIosDialog(AppManager.getAppManager().currentActivity(),
                                    R.string.IM_SureToBlock.toText(),
                                    R.string.IM_SureToBlock_Tip.toText().format(info.name ?: R.string.Chat_Other.toText()),
                                    R.string.Common_Cancel.toText(), null,
                                    R.string.Common_Sure.toText(),
                                    View.OnClickListener {
                                        confirmDialog?.let { DialogUtilKt.tryDismiss(it) }
                                        // Blocking starts only from Sure; Cancel has a null
                                        // listener and sends nothing.
                                        IPost.block(userId).startRequest { listener() }
                                    },
                                    true, true, R.color.main_color, R.color.main_color)
                            confirmDialog?.show()
                        } else {
                            IPost.block(userId).startRequest { listener() }
                        }
                    } else {
                        IPost.block(userId).startRequest { listener() }
                    }
                }
            }
            else -> {
                val userId = activity.curAccount!!
                val observable: Observable<NetBean<FollowBean>> = IPost.follow(userId, 1)
                val dsl = INetDSL<FollowBean>()
                dsl.function = observable
                dsl.success {
                    val followState = it.follow_state
                    // Every successful response posts AttentionChangedEvent, whether or not the
                    // user is still followed.
                    RxBus2.getInstance().post(AttentionChangedEvent())
                    // The screen changes only when the returned state is not a follow: the toast
                    // shows, the cached state is updated and llAttention becomes visible again.
                    if (!FollowUtil.isFollow(followState)) {
                        //取消关注提示
                        R.string.Chat_UnfollowSuccess.showToast()

                        activity.userInfo?.follow_state = followState
                        activity.findViewById<LinearLayout>(R.id.llAttention).visibility = View.VISIBLE
                    }
                }
                private_start(dsl, activity)
            }

        }
    }
}
