/*
 * Shows a centered coin-pool dialog once the awaited BigWinnerInfo arrives, unless the user has
 * already joined or the activity is finishing. It fills in the pool amount. When there is a
 * previous winner, it also fills in that winner's avatar, name and coins and links them to the
 * winner's profile; when there is none, that section is hidden. A help icon opens a second dialog
 * with rules text, and a close icon dismisses the main one. The try button, set up with
 * mainActivity as receiver, either offers a top-up or shows a tip, posts the join request,
 * dismisses the dialog and opens the task center.
 */
package com.zalrorel.winkchat.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setTextAndCheckMax2
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.user.activity.TaskCenterActivity
import kotlinx.coroutines.Deferred

internal suspend fun loadCoinSignDialog(
    activity: Activity,
    mainActivity: MainHomeActivity,
    defer: Deferred<BigWinnerInfo>
) {
    // Suspends until the deferred completes; if the deferred failed, await rethrows that failure
    // to the caller.
    val info = defer.await()
    // An already-joined user gets no dialog at all.
    if (info.join) return
    if (!activity.isFinishing) {
        // The window is only assigned inside the init lambda, so initDialog must run that lambda
        // before decorView is read below, or the lateinit access throws.
        lateinit var window: Window
        val dialog = DialogUtilKt.initDialog(activity, DialogUtilKt.DialogPosition.CENTER) {
            window = it
            it.setContentView(R.layout.dialog_coin_sign)
        }
        with(window.decorView) {
            findViewById<TextView>(R.id.tvCSCoin).text = info.current_pool.toString()
            val user = info.user
            // Exactly one of the two views is hidden: the winner group when there is no user, or
            // tvCS2 when there is one.
            if (user == null) {
                findViewById<Group>(R.id.groupHave).hide()
            } else {
                findViewById<TextView>(R.id.tvCS2).hide()
                findViewById<ImageView>(R.id.ivCSHead).loadUrlNew(user.photo_url, false, "true")
                // A null name is shown as an empty string rather than skipped.
                findViewById<TextView>(R.id.tvCSName).setTextAndCheckMax2(user.name ?: "", 5)
                findViewById<TextView>(R.id.tvCSYesterdayCoin).text = info.coins.toString()
                val nameView = findViewById<TextView>(R.id.tvCSName)
                // One listener instance is shared by the avatar and the name, so both open the
                // same profile under the same repeat guard.
                val userClickListener = object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        // The context comes from the name view's activity, not from the activity
                        // parameter.
                        with(nameView.activity as Context) {
                            startActivity(Intent(this, UserInfoActivity::class.java).apply {
                                putExtra("account_key", user.id)
                                // SINGLE_TOP reuses a UserInfoActivity already at the top of the
                                // stack instead of stacking another.
                                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            })
                        }
                    }
                }
                findViewById<ImageView>(R.id.ivCSHead).setOnClickListener(userClickListener)
                nameView.setOnClickListener(userClickListener)
            }
            findViewById<ImageView>(R.id.dCoinSignClose)
                .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        DialogUtilKt.tryDismiss(dialog)
                    }
                })
            findViewById<ImageView>(R.id.ivCSHelp)
                .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()
                        // Rechecked because the click can arrive after the activity has started
                        // finishing.
                        if (!activity.isFinishing) {
                            // Same lateinit pattern as the main dialog: helpWindow exists only
                            // after initDialog runs its lambda.
                            lateinit var helpWindow: Window
                            val helpDialog = DialogUtilKt.initDialog(activity, DialogUtilKt.DialogPosition.CENTER) {
                                helpWindow = it
                                it.setContentView(R.layout.d_cs_help)
                            }
                            with(helpWindow.decorView) {
                                findViewById<TextView>(R.id.tvCSContent).text =
                                    R.string.dyj_dyjgzjs.toText()
                                findViewById<PreviewTextView>(R.id.tvCSClose)
                                    .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                        override fun onPreventClick(v: View?) {
                                            if (v == null) uploadNullPointerException()
                                            // Closes only the help dialog; the coin dialog
                                            // underneath stays open.
                                            helpDialog.dismiss()
                                        }
                                    })
                            }
                        }
                    }
                })
            val tvTry = findViewById<PreviewTextView>(R.id.tvTry)
            with(mainActivity) {
                tvTry.clickSuspend {
                    // Joining needs at least 100 coins, otherwise offer a top-up
                    if ((UserManager.getInstance()?.userInfo?.coin?.toIntOrNull() ?: 0) < 100) {
                        (activity as BaseActivity).showBottomPayDialog(6)
                    } else {
                        // The tip text is formatted with info.amount_bets.
                        DialogUtilKt.aShowTipsDialog(
                            activity,
                            R.string.Common_Tips.toText(),
                            R.string.tc_cydyjyxm.toText().format(info.amount_bets)
                        )
                        // Loading is shown before the join request, and the steps after it run
                        // only once the request call returns.
                        activity.showLoading()
                        iPost.account_joinBigWinner().checkAndGet()
                        // The coin dialog is dismissed before the task center opens, so it is not
                        // left behind the new screen.
                        DialogUtilKt.tryDismiss(dialog)
                        activity.startActivity(
                            Intent(
                                activity,
                                TaskCenterActivity::class.java
                            )
                        )
                    }
                }
            }
        }
    }
}
