/*
 * Builds a two-button prompt that suggests a nickname made by appending three random digits to the
 * given nick. The suggestion is computed once per initView call and used for both the title and
 * the confirm button, so the shown and returned names match. Cancel only dismisses. Confirm passes
 * the suggestion to the listener, then dismisses.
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
import java.util.Random
import kotlin.jvm.internal.Ref

class RandomNickInitView(val nick:String, val dialog: Ref.ObjectRef<AlertDialog?>, val listener:((String??)->Unit)):InitView{
    override fun initView(it: View) {

        it.findViewById<TextView>(R.id.txt_msg).setShow(false)
        val random = Random()
        // Each nextInt(10) gives 0 to 9, and the digits are joined as text, so "ann" might become
        // "ann072" with the leading zero kept.
        val randomNick = nick + "${random.nextInt(10)}${random.nextInt(10)}${random.nextInt(10)}"
        // The title joins the nick, two string resources, a full-width comma and the suggestion,
        // in that order.
        it.findViewById<TextView>(R.id.txt_title).text = nick + R.string.Error_NameDuplicated.toText() + "，" + R.string.UserInfo_NameSuggest.toText()+randomNick
        it.findViewById<Button>(R.id.btn_neg).text = R.string.Common_Cancel.toText()
        it.findViewById<Button>(R.id.btn_neg).setOnClickListener {
            dialog.element?.tryDismiss()
        }
        it.findViewById<Button>(R.id.btn_pos).text = R.string.Common_Sure.toText()
        it.findViewById<Button>(R.id.btn_pos).setOnClickListener {
            listener.invoke(randomNick)
            dialog.element?.tryDismiss()

        }
    }

}
