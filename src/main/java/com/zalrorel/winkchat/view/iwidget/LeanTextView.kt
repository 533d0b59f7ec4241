package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view drawn rotated by mDegrees about its centre, as for a corner ribbon label.
 */
class LeanTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mDegrees = 0

    fun setmDegrees(degrees: Int) {
        mDegrees = degrees
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(mDegrees.toFloat(), width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
