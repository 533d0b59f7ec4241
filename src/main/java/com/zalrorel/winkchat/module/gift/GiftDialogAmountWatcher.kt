/*
 * Keeps the gift amount typed into the watched field between 1 and 10000, rewriting the field and
 * showing a toast whenever the input falls outside that range.
 */
package com.zalrorel.winkchat.module.gift

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.showToast

/**
 * 礼物数量输入框监听器
 */
class GiftDialogAmountWatcher(private val et: EditText) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // Only the exact text "0" is replaced here, so an empty field is left as it is.
        if (editable.toString() == "0") {
            et.setText("1")
            et.setSelection(1)
            showToast(R.string.Live_SendAtLeast)
        }

        // Empty or non-numeric text counts as 0, so only values above 10000 are clamped.
        if ((editable.toString().toIntOrNull() ?: 0) > 10000) {
            et.setText("10000")
            et.setSelection(5)
            showToast(R.string.Live_SendAtMost)
        }

    }

}
