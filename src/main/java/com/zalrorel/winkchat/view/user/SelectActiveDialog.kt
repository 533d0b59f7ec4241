/*
 * Shows a bottom-sheet dialog where the user chooses whether to apply a named activity, given its
 * start and end dates. The choice is kept only in the isSelected flags of two ImageViews: tapping
 * a row flips them, and OK reads ivUse.isSelected and passes it to the callback. The close button
 * dismisses without calling the callback.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import java.text.SimpleDateFormat
import java.util.Date

class SelectActiveDialog {

    /**
     * Set by show and cleared by the close and OK handlers, so those handlers dismiss whichever
     * dialog show last stored.
     */
    private var dialog: Dialog? = null

    fun show(context: Activity, useActive: Boolean, st: Int, et: Int, activeName: String, result: (Boolean) -> Unit) {
        dialog = DialogUtil.showBottomDialog(context, R.layout.dialog_select_active, object : InitView {
            override fun initView(view: View) {
                val ivClose = view.findViewById<ImageView>(R.id.iv_close)
                ivClose.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        dialog?.tryDismiss()
                        dialog = null
                    }
                })
                // Uses the device's default time zone and locale, so the days shown depend on the
                // device settings.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val tvUntilTime = view.findViewById<TextView>(R.id.tv_until_time)
                // st and et are given in seconds
                tvUntilTime.text = context.getString(R.string.RedPacket_ActivityDate,
                        sdf.format(Date(st * 1000L)),
                        sdf.format(Date(et * 1000L)))
                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                tvContent.text = activeName
                val ivNotUse = view.findViewById<ImageView>(com.cuechat.voice.group.R.id.iv_not_use)
                val ivUse = view.findViewById<ImageView>(R.id.iv_use)
                // The starting marks follow useActive, and every handler below keeps exactly one
                // of the two images selected, which the OK handler relies on.
                if (useActive) {
                    ivNotUse.isSelected = false
                    ivUse.isSelected = true
                } else {
                    ivNotUse.isSelected = true
                    ivUse.isSelected = false
                }
                val rl1 = view.findViewById<RelativeLayout>(R.id.rl1)
                rl1.setOnClickListener {
                    ivNotUse.isSelected = true
                    ivUse.isSelected = false
                }

                val cl2 = view.findViewById<ConstraintLayout>(R.id.cl2)
                cl2.setOnClickListener {
                    ivNotUse.isSelected = false
                    ivUse.isSelected = true
                }

                val tvOk = view.findViewById<TextView>(R.id.tv_ok)
                tvOk.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // The callback runs before the dialog is dismissed and gets true when the
                        // use option is selected.
                        result.invoke(ivUse.isSelected)
                        dialog?.tryDismiss()
                        dialog = null
                    }
                })
            }
        })
        // Because the dialog is not cancelable, the back button cannot close it, so only the close
        // and OK buttons end it.
        dialog?.setCancelable(false)
        dialog?.show()
    }
}
