/*
 * Fills a ban notice view: a title and message chosen by the ban type, a fixed contact block, and
 * an OK button that dismisses the dialog held in the shared reference and logs the user out. The
 * reference is read only when OK is tapped, so it may be filled after this object is built.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Authorization
import com.zalrorel.winkchat.model.http.retrofit.CheckErrorUtil
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText
import kotlin.jvm.internal.Ref

class BeSealedInitView(private val activity: FragmentActivity, private val data: Authorization.DataBean?, private val dialog: Ref.ObjectRef<Dialog?>) : InitView {
    override fun initView(v: View) {
        if (data != null) {
            // Type 0 gets the account title; every other type value gets the device title.
            v.findViewById<TextView>(R.id.tvTitle4).text = if (data.type == 0) toText(R.string.Wd_BindAccountSafe) else toText(R.string.Banned_Device)
            // created_at is multiplied by 1000, so it is read as seconds; days 0 picks the
            // permanent-ban text, otherwise days 7 fills the day-count string with 7. Only the
            // account message includes the reason.
            v.findViewById<TextView>(com.cuechat.voice.group.R.id.tvContent).text = if (data.type == 0) java.lang.String.format(toText(R.string.Banned_AccountReason),
                    data.reason, DateUtils.date2yyyyMMddHHmmss(data.created_at.toLong() * 1000), if (data.days == 0) toText(R.string.Banned_BannedAways) else format(R.string.Banned_BannedDays, data.days)) else java.lang.String.format(toText(R.string.Banned_DeviceReason), DateUtils.date2yyyyMMddHHmmss(data.created_at.toLong() * 1000), if (data.days == 0) toText(R.string.Banned_BannedAways) else format(R.string.Banned_BannedDays, data.days))
        } else {
            // No ban details: show the generic banned message
            val text = activity.getString(R.string.Privacy_AccountBanned)
            val tvContent = v.findViewById<TextView>(com.cuechat.voice.group.R.id.tvContent)
            tvContent.text = Html.fromHtml(text)
        }
        val tvContent = v.findViewById<TextView>(R.id.tvContent6)
        // The heading and the contact lines sit in separate font tags so they render in two
        // colours.
        val text = String.format("<font color='#333333'>%s</font><font color='#999999'>%s</font>", activity.getString(R.string.Wd_BindAccountMethod) + "<br/>",
                "WhatsApp: +852 5550 0100, +852 5550 0101<br/>" + activity.getString(R.string.Invite_Email) + ":support@contact.example")
        tvContent.text = Html.fromHtml(text)
        v.findViewById<TextView>(R.id.tvOk4).setOnClickListener {
            CheckErrorUtil.setFh(false)
            dialog.element?.let { DialogUtilKt.tryDismiss(it) }
            UserManager.getInstance().exit()
        }
    }

}
