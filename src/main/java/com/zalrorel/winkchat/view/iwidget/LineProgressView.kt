package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * One segment of the video progress row: a thin track filled from the left by mScale (0 to 1).
 * It takes an equal share of a horizontal LinearLayout.
 */
class LineProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var mScale = 0f
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#66FFFFFF") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init {
        val density = resources.displayMetrics.density
        layoutParams = LinearLayout.LayoutParams(0, (2 * density).toInt(), 1f).apply {
            val margin = (2 * density).toInt()
            setMargins(margin, 0, margin, 0)
        }
    }

    fun setmScale(scale: Float) {
        mScale = scale.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), trackPaint)
        canvas.drawRect(0f, 0f, width * mScale, height.toFloat(), progressPaint)
    }
}
