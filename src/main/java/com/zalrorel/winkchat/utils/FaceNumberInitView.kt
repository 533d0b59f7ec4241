/*
 * Fills a dialog with a formatted number and an image loaded from a URL, then offers two buttons.
 * Each button dismisses the referenced dialog and reports to the listener: false for reload, true
 * for OK. The reference is not cleared afterwards.
 */
package com.zalrorel.winkchat.utils

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import kotlin.jvm.internal.Ref

class FaceNumberInitView(private val number: String, private val imgUrl: String, private val dialog: Ref.ObjectRef<AlertDialog?>, private val listener: ((Boolean) -> Unit)) : InitView {
    override fun initView(it: View) {

        // The number is the argument of the format string resource, so it appears wherever that
        // resource puts its placeholder.
        it.findViewById<TextView>(R.id.txt_title).text = R.string.UserInfo_AvaterScore.format(number)
        it.findViewById<CircleImageView>(R.id.ivFace).loadUrl(imgUrl,R.mipmap.icon_morentouxaing)
        it.findViewById<Button>(R.id.btReLoad).setOnClickListener {
            dialog.element?.tryDismiss()
            listener.invoke(false)
        }
        it.findViewById<Button>(R.id.btOk).setOnClickListener {
            dialog.element?.tryDismiss()
            listener.invoke(true)
        }
    }

}
