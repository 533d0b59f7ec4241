/*
 * Clips the image to the largest circle centred in the view and, when borderWidth is above 0,
 * strokes a ring over its edge. The circle path is rebuilt on every onDraw from the current size.
 * The ring is drawn after the clip is restored, so the clip does not cut it. Setting borderWidth
 * or borderColor redraws the view.
 */
package com.zalrorel.winkchat.view.iwidget.face

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView drawn inside a circle, with an optional ring of borderWidth pixels in borderColor
 * around it.
 */
open class CircleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var borderWidth: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var borderColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val clipPath = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    override fun onDraw(canvas: Canvas) {
        val radius = Math.min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        clipPath.reset()
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
        if (borderWidth > 0) {
            borderPaint.strokeWidth = borderWidth.toFloat()
            borderPaint.color = borderColor
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the ring inside the circle. For example, a 100px view with a 4px border strokes
            // radius 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint)
        }
    }
}
