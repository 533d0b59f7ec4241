/*
 * An extension on DynamicDetailActivity that fills the dialog_confirm_icon layout through
 * DialogUtilKt.showDialog and wires its two buttons to the caller's callbacks.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.tryDismiss

/** A centred dialog with an icon, a question and Cancel / OK; each button closes it, then runs its action. */
fun DynamicDetailActivity.showConfirmDialog(@DrawableRes icon: Int, @StringRes msg: Int, ok: () -> Unit, cancel: () -> Unit) {
    // The lambda receives the inflated view and its dialog, so all wiring happens inside it.
    DialogUtilKt.showDialog(this, R.layout.dialog_confirm_icon) { view: View, dialog ->
        view.findViewById<ImageView>(R.id.ivConfirmIcon).setImageResource(icon)
        // msg is a string resource id, so setText(Int) looks the text up.
        view.findViewById<TextView>(R.id.tvConfirmContent).setText(msg)
        view.findViewById<TextView>(R.id.tvConfirmCancel).setOnClickListener {
            // The dialog is dismissed before the callback runs, so the callback starts with the
            // dialog already closing.
            dialog.tryDismiss()
            cancel()
        }
        view.findViewById<TextView>(R.id.tvConfirmOk).setOnClickListener {
            dialog.tryDismiss()
            ok()
        }
    }
}
