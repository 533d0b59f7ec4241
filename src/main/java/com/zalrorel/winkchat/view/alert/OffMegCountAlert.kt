/*
 * Fetches counts of likes, moment likes and gifts and, when any is positive, shows them in a
 * centered dialog with the current user's avatar and name. The companion's check sends the
 * request, and its callback builds the dialog, stores it in msgAlert and shows it. Each dialog
 * shows one row per positive count, and each row's button opens a matching screen. The dismiss
 * listener and the close button clear msgAlert only while it still refers to that dialog, so
 * clearing never drops a newer one.
 */
package com.zalrorel.winkchat.view.alert

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.OffMessageCountBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.LogFileUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.tryDismiss
import com.zalrorel.winkchat.view.WhoLikeMeActivity
import com.zalrorel.winkchat.view.WhoLikeMeWithNotVIPActivity
import com.zalrorel.winkchat.view.msg.item.CommentActivity
import com.zalrorel.winkchat.view.user.MyGiftListActivity
import kotlinx.android.synthetic.main.home_offmsgcount_dialog.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("SetTextI18n")
class OffMegCountAlert(context: Context, var offMsg: OffMessageCountBean?) : Dialog(context) {

    /**
     * The content view is set before initView runs because the synthetic view properties look up
     * views in the dialog's content. The dismiss listener compares by identity, so dismissing an
     * older dialog leaves a newer msgAlert in place.
     */
    init {
        val window = window!!
        window.setContentView(R.layout.home_offmsgcount_dialog)
        window.setBackgroundDrawableResource(R.drawable.shape_alpha)
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.DialogScaleAnim)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        initView()
        setOnDismissListener {
            if (msgAlert === this@OffMegCountAlert) msgAlert = null
        }
    }




    private fun initView() {
        avater_image.loadUrl(UserManager.getInstance().getUserInfo()?.photo?.small_url, R.mipmap.icon_morentouxaing, true)
        off_msg_name.text = UserManager.getInstance().getUserInfo()?.name
        // A null offMsg or a null count is treated as 0, which hides the row. For example, likes =
        // 3 shows "3" in the first row, while likes = 0 sets that row to GONE so it takes no
        // space.
        if ((offMsg?.likes ?: 0) > 0) {
            off_msg_count_1.text = offMsg?.likes.toString()
            off_msg_layout_1.visibility = View.VISIBLE
        } else {
            off_msg_layout_1.visibility = View.GONE
        }
        if ((offMsg?.moment_likes ?: 0) > 0) {
            off_msg_count_2.text = offMsg?.moment_likes.toString()
            off_msg_layout_2.visibility = View.VISIBLE
        } else {
            off_msg_layout_2.visibility = View.GONE
        }
        if ((offMsg?.gifts ?: 0) > 0) {
            off_msg_count_3.text = offMsg?.gifts.toString()
            off_msg_layout_3.visibility = View.VISIBLE
        } else {
            off_msg_layout_3.visibility = View.GONE
        }
        // Each button handler is wrapped in OnPreventRepeatedClickListener(500). A null view is
        // only reported through uploadNullPointerException, and the handler then carries on. Only
        // vip == true opens WhoLikeMeActivity; a false or null vip flag, or a missing user, opens
        // WhoLikeMeWithNotVIPActivity.
        off_msg_btn_1.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                if (UserManager.getInstance().getUserInfo()?.vip == true) {
                    off_msg_btn_1.context.startActivity(Intent(off_msg_btn_1.context, WhoLikeMeActivity::class.java))
                } else {
                    off_msg_btn_1.context.startActivity(Intent(off_msg_btn_1.context, WhoLikeMeWithNotVIPActivity::class.java))
                }
            }
        })
        off_msg_btn_2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Uses the context passed to the dialog's constructor, so the activity starts from
                // whatever context the caller gave check.
                context.startActivity(Intent(context, CommentActivity::class.java))
            }
        })
        off_msg_btn_3.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                context.startActivity(Intent(context, MyGiftListActivity::class.java))
            }
        })
        off_msg_close.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // This dismisses this dialog, then clears the companion if it holds this dialog so
                // the companion no longer holds it.
                this@OffMegCountAlert.tryDismiss()
                if (msgAlert === this@OffMegCountAlert) msgAlert = null
            }
        })
    }

    companion object {
        /**
         * Holds the dialog most recently created by check, or null after that dialog is dismissed,
         * closed or a request fails.
         */
        @JvmStatic
        internal var msgAlert: OffMegCountAlert? = null

        @JvmStatic
        fun check(context: Context) {
            PostRequest.updatesDifference(object : Callback<BaseBean<OffMessageCountBean>> {
                override fun onResponse(call: Call<BaseBean<OffMessageCountBean>>, response: Response<BaseBean<OffMessageCountBean>>) {
                    response.body()?.run {
                        // The elvis operator binds tighter than the comparison, so each test reads
                        // as (count ?: 0) > 0. For example, gifts = 0, likes = 2 and moment_likes
                        // = null still shows the dialog. A null body or a null result shows
                        // nothing.
                        if (result?.gifts ?: 0 > 0 ||
                                result?.likes ?: 0 > 0 ||
                                result?.moment_likes ?: 0 > 0) {
                            // The dialog is assigned to msgAlert before show, so its dismiss
                            // listener finds itself there and can clear the reference.
                            msgAlert = OffMegCountAlert(context, result)
                            msgAlert!!.show()
                        }
                        // This runs independently of the count check, so a log upload can start
                        // even when no dialog is shown.
                        if (result?.update_log == true) {
                            LogFileUtil.startUploadLog()
                        }
                    }
                }

                // A failed request clears msgAlert without dismissing any dialog that is already
                // showing.
                override fun onFailure(call: Call<BaseBean<OffMessageCountBean>>, t: Throwable) {
                    msgAlert ?: return
                    msgAlert = null
                }
            })
        }
    }
}
