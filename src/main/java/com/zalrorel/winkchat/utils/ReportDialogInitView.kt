/*
 * Sets up the report dialog by attaching a click listener to its confirm button, which filters
 * repeated taps using VIEW_CLICK_INTERVAL_TIME.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.VIEW_CLICK_INTERVAL_TIME

/**
 * It holds no state, so one shared instance serves every report dialog.
 */
object ReportDialogInitView : InitView {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_new_report_ok).setOnClickListener(
            object : OnPreventRepeatedClickListener(VIEW_CLICK_INTERVAL_TIME) {
                override fun onPreventClick(v: View?) {
                }
            }
        )
    }
}
