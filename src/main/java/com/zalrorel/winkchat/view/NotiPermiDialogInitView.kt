/*
 * Wires the notification-permission prompt's two buttons to their listeners. Both listeners get
 * this object so they can reach the hosting activity, and each is built with 500 for time and
 * interval.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView

class NotiPermiDialogInitView(
    val activity: MainHomeActivity
) : InitView {
    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.ivNoticeClose).apply {
            setOnClickListener(NotiPermiCloseClickListener(this, 500,500, this@NotiPermiDialogInitView))
        }
        view.findViewById<TextView>(R.id.tv_yes).apply {
            setOnClickListener(NotiPermiYesClickListener(this, 500,500, this@NotiPermiDialogInitView))
        }
    }
}
