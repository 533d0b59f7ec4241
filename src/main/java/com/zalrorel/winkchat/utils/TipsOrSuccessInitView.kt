/*
 * Fills in a tips-or-success dialog: it sets the content text and gives the OK button a listener
 * that closes the dialog and calls okClick.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.setShow
import kotlin.jvm.internal.Ref

/**
 * dialog is a mutable reference, so the Dialog can be stored after this setup object is created;
 * it is read only when OK is pressed.
 */
internal class TipsOrSuccessInitView(private val isTips: Boolean, private val content: String,
                                    internal val dialog: Ref.ObjectRef<Dialog?>, internal val okClick: () -> Unit) : InitView {
    override fun initView(view: View) {
        // For the success variant, the ivTips view is hidden and tvTip is shown; the tips variant
        // keeps the layout's own visibility.
        if (!isTips) {
            view.findViewById<View>(R.id.ivTips).setShow(false)
            view.findViewById<View>(R.id.tvTip).setShow(true)
        }
        view.findViewById<TextView>(R.id.tvContent).text = content
        view.findViewById<TextView>(R.id.tvOk).setOnClickListener(TipsOkClickListener(this))
    }
}
