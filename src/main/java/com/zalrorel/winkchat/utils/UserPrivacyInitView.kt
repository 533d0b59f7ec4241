/*
 * Fills the privacy policy dialog's view with its texts and wires its confirm button to dismiss
 * the dialog. The dialog is read from the ObjectRef only at click time, so it may be assigned
 * after this object is built; a null element skips the dismiss.
 */
package com.zalrorel.winkchat.utils

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.toClickSpan
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import kotlin.jvm.internal.Ref

internal class UserPrivacyInitView(val activity: FragmentActivity, val dialog: Ref.ObjectRef<*>) : InitView {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tvOk2).setOnClickListener {
            (dialog.element as AlertDialog?)?.let { DialogUtilKt.tryDismiss(it) }
        }
        view.findViewById<TextView>(R.id.tvContent2).apply {
            click {}
        }.text = StringBuilder().run {
            append(R.string.Privacy_PolicyDes.toText())
            val start = length
            append(R.string.AboutUs_Privacy.toText())
            val end = length
            append(":")
            toString().toClickSpan(start..end, R.color.color_00bbff.toColor(), true) {}
        }
        // The remaining four TextViews each get one fixed policy paragraph.
        view.findViewById<TextView>(R.id.tvContent3).text = R.string.Privacy_PolicyContent1.toText()
        view.findViewById<TextView>(R.id.tvContent4).text = R.string.Privacy_PolicyContent2.toText()
        view.findViewById<TextView>(R.id.tvContent5).text = R.string.Privacy_PolicyContent3.toText()
        view.findViewById<TextView>(R.id.tvContent5_2).text = R.string.Privacy_PolicyContent4.toText()
    }
}
