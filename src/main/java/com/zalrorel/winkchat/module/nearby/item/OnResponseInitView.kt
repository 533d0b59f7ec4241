/*
 * Sets up the unlock dialog's view: the close icon dismisses the dialog through
 * DismissClickListener, the title joins a localized prefix with the user's name, and the confirm
 * button gets a drawn background and an UnlockClickListener.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil

import kotlin.jvm.internal.Ref

/**
 * dialog is read only when the close icon is clicked, so its element may be filled in after
 * initView has run.
 */
class OnResponseInitView(val activity: ActivePhotosActivity, val dialog: Ref.ObjectRef<*>, private val userInfoBean: UserInfoBean) :
        InitView {
    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.ivDialogX).setOnClickListener(DismissClickListener(this))
        view.findViewById<TextView>(R.id.tvDialogName).text =
                (activity.getString(R.string.Vip_Zjd)) + userInfoBean.result.name
        view.findViewById<TextView>(R.id.tvDialogOk)
                .background = ShapeAndSelectUtil.createShape(activity, "#DCB66B-20")
        view.findViewById<TextView>(R.id.tvDialogOk).setOnClickListener(
                UnlockClickListener(view.findViewById(R.id.tvDialogOk), 500, 500, this))
    }
}
