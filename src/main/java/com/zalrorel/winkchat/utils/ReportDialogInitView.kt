package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener

/**
 * Bound to the report dialog's OK view; the handler body is empty, so a click has no effect beyond
 * what the base listener itself does.
 */
object ReportDialogInitView : InitView {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_new_report_ok).setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                }
            }
        )
    }
}
