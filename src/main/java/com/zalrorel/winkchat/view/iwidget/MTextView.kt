/*
 * Reports the selection so that its start never exceeds its end.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MTextView : AppCompatTextView{
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * A reversed selection, e.g. start 5 and end 2, reports start 0, widening the range to [0, 5].
     */
    override fun getSelectionStart(): Int {
        val start = super.getSelectionStart()
        val end = super.getSelectionEnd()
        return if (start > end) {
            0
        } else super.getSelectionStart()
    }

    /**
     * In that reversed case the end reported is 5, the raw start.
     */
    override fun getSelectionEnd(): Int {
        val start = super.getSelectionStart()
        val end = super.getSelectionEnd()
        return if (end >= start) {
            super.getSelectionEnd()
        } else super.getSelectionStart()
    }
}
