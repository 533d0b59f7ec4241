/*
 * Handles the confirm tap on the registration coin reward dialog: it hides the animation and the
 * reward row, then dismisses whatever dialog the shared reference currently holds.
 */
package com.zalrorel.winkchat.view

import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.opensource.svgaplayer.SVGAImageView

class NewUserRegisterCoinClickListener(
    private val initView: NewUserRegisterCoinInitView,
    private val svgaImageView: SVGAImageView,
    private val linearLayout: LinearLayout

) : View.OnClickListener {
    override fun onClick(v: View?) {
        svgaImageView.visibility = View.INVISIBLE
        linearLayout.visibility = View.INVISIBLE
        initView.alertDialog.element?.let { DialogUtilKt.tryDismiss(it) }
        // Clearing the holder after dismissing means it no longer points at a closed dialog; a
        // second tap then finds null and dismisses nothing.
        initView.alertDialog.element = null
    }
}
