/*
 * Forwards every click on the view it is attached to into tv.performClick, so both share tv's
 * handler.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import android.widget.TextView

class ClickFunctionViewListener(
    private val tv:TextView
) : View.OnClickListener{
    override fun onClick(v: View?) {
        tv.performClick()
    }
}
