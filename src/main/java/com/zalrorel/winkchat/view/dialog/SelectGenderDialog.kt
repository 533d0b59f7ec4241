/*
 * Shows a two-option gender picker whose initial choice comes from the "gender" argument and whose
 * result goes to a callback stored in the companion object, so every instance shares it.
 * createInstance must run before the dialog shows, because it stores both the callback and the
 * argument. Confirming reports 1 or 2, and cancelling drops the callback.
 */
package com.zalrorel.winkchat.view.dialog

import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_select_gender.*

class SelectGenderDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_select_gender
    }

    // Cancel and confirm both clear the shared callback, so each createInstance call delivers at
    // most one result, and a second confirm tap does nothing.
    override fun initView(rootView: View) {
        //取消
        cancelTv.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                selectCallback = null
                dismiss()
            }
        })
        okTv.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Confirm does not dismiss the dialog itself; the callback receives the dialog and
                // decides. For example, man selected gives 1 and woman selected gives 2.
                selectCallback?.invoke(this@SelectGenderDialog, if (man.isSelected) 1 else 2)
                selectCallback = null
            }
        })
        // With no arguments the lookup yields null, which falls to else and preselects woman; any
        // value other than 1, such as 2, does the same.
        when (arguments?.getInt("gender", 1)) {
            1 -> {
                man.isSelected = true
                woman.isSelected = false
            }
            else -> {
                man.isSelected = false
                woman.isSelected = true
            }
        }
        // Man and woman act as one radio pair: each tap selects itself and clears the other, so
        // exactly one stays selected.
        man.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                woman.isSelected = false
                man.isSelected = true
            }
        })
        woman.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                woman.isSelected = true
                man.isSelected = false
            }
        })
    }

    companion object {
        /**
         * The default callback only dismisses the dialog. createInstance replaces it, and each
         * later createInstance call overwrites the earlier dialog's callback.
         */
        var selectCallback: ((BaseDialogFragment, Int) -> Unit)? =
            { it: BaseDialogFragment, _: Int -> it.dismiss() }

        fun createInstance(
            gender: Int,
            callback: (BaseDialogFragment, Int) -> Unit
        ): SelectGenderDialog {
            val dialog = SelectGenderDialog()
            selectCallback = callback
            dialog.arguments = Bundle().apply {
                putInt("gender", gender)
            }
            return dialog
        }
    }
}
