/*
 * Opens a quantity picker for the gift dialog when the count control is clicked, and writes the
 * chosen count into the dialog's tvNumber view. A popup below tvNumber offers preset counts
 * through GiftDialog.PopupGiftAdapter and a tvPopup entry that opens an input dialog for a typed
 * count. Each path closes what it opened: the popup after a preset pick or once the input dialog
 * is requested, and the input dialog after an accepted entry.
 */
package com.zalrorel.winkchat.module.gift

import com.zalrorel.winkchat.view.audio.room.DismissDialogClickListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.createPopup
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class GiftNumberClickListener(private val v: View, time: Int, private val dialog: GiftDialog) : OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val ivUp = dialog.findViewById<ImageView>(R.id.ivUp)
        // The picker opens only while the ivUp view reports isShow; otherwise the click does
        // nothing.
        if (!ivUp.isShow)
            return
        dialog.activity.createPopup(R.layout.popup_gift, { inflate, popup ->
            val tvPopup = inflate.findViewById<TextView>(R.id.tvPopup)
            tvPopup.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    DialogUtil.showCenterDialog4(dialog.activity, R.layout.d_input_gift_number, { d1, inputDialog ->
                        val text = d1.findViewById<EditText>(R.id.etD)
                        text.addTextChangedListener(GiftDialogAmountWatcher(text))
                        d1.findViewById<TextView>(R.id.tvDCancel).setOnClickListener(DismissDialogClickListener(inputDialog))
                        val tvDOk = d1.findViewById<TextView>(R.id.tvDOk)
                        tvDOk.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()
                                val num = text.text.toString().toIntOrNull() ?: 0
                                // Counts above 10000 show a toast and leave the input dialog open
                                // for editing; 10000 itself passes.
                                if (num > 10000) {
                                    R.string.Live_SendAtMost.showToast()
                                    return
                                }
                                // Empty or non-numeric text has already become 0 and is raised to
                                // 1 here, as is "-5"; "250" stays 250.
                                val max = Math.max(1, num)
                                dialog.findViewById<TextView>(R.id.tvNumber).text = max.toString()
                                DialogUtilKt.tryDismiss(inputDialog)
                            }
                        })
                        // The keyboard is requested 100 ms later; isShowing skips it if the dialog
                        // was dismissed in that window, and any exception is uploaded instead of
                        // thrown.
                        HandlerPool.postDelayed(100) {
                            try {
                                if (inputDialog.isShowing) {
                                    KeyBoardUtil.showKeyboard(text)
                                }
                            } catch (e: Exception) {
                                e.upload()
                            }
                        }
                    })
                    // The popup closes as soon as the input dialog is requested, so only the
                    // dialog stays on screen.
                    popup.dismiss()
                }
            })
            val rvPopup = inflate.findViewById<RecyclerView>(R.id.rvPopup)
            rvPopup.setOrientationAdapter(GiftDialog.PopupGiftAdapter {
                dialog.findViewById<TextView>(R.id.tvNumber).text = it.toString()
                popup.dismiss()
            })
        })?.apply {
            width = 100.dp().toInt()
            height = 300.dp().toInt()
            // Places the popup below tvNumber, shifted 100 pixels left of its left edge; this
            // block runs only when createPopup returns a popup.
            showAsDropDown(dialog.findViewById<TextView>(R.id.tvNumber), (-100), 0)
        }
    }

}
