/*
 * Builds the same two-button prompt as RandomNickInitView, but the caller supplies the suggested
 * name instead of random digits. The title joins the old nick, two string resources, a full-width
 * comma and the new nick. The message line is hidden with setShow(false).
 */
package com.zalrorel.winkchat.utils

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import kotlin.jvm.internal.Ref

class RandomNickSuggestionInitView(val oldNick:String,val newNick:String, val dialog: Ref.ObjectRef<AlertDialog?>, val listener:((String??)->Unit)):InitView{
    override fun initView(it: View) {
        it.findViewById<TextView>(R.id.txt_msg).setShow(false)
        it.findViewById<TextView>(R.id.txt_title).text = oldNick + R.string.Error_NameDuplicated.toText() + "，" + R.string.UserInfo_NameSuggest.toText()+newNick
        it.findViewById<Button>(R.id.btn_neg).text = R.string.Common_Cancel.toText()
        it.findViewById<Button>(R.id.btn_neg).setOnClickListener {
            dialog.element?.tryDismiss()
        }
        it.findViewById<Button>(R.id.btn_pos).text = R.string.Common_Sure.toText()
        // The listener receives newNick before the dialog is dismissed. Cancel never calls the
        // listener.
        it.findViewById<Button>(R.id.btn_pos).setOnClickListener {
            listener.invoke(newNick)
            dialog.element?.tryDismiss()

        }
    }
}
