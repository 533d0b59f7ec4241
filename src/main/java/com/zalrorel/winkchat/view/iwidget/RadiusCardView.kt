/*
 * Clips its children to a rectangle whose four corners each have their own radius in pixels. On
 * every dispatchDraw, the path is rebuilt from the current size and the radii, the canvas is
 * clipped to it, and the children are drawn inside. The radius setters only invalidate, so a
 * change shows on the next frame.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A container whose four corners are rounded each with its own radius, in pixels. Children are
 * clipped to the rounded shape.
 */
class RadiusCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var topLeft = 0f
    private var topRight = 0f
    private var bottomRight = 0f
    private var bottomLeft = 0f
    private val path = Path()
    private val rect = RectF()

    fun setTopLeft(radius: Float) {
        topLeft = radius
        invalidate()
    }

    fun setTopRight(radius: Float) {
        topRight = radius
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        // The array holds an x and a y radius per corner, clockwise from the top left. Each pair
        // is equal, so every corner is a circular arc.
        path.addRoundRect(
            rect,
            floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft),
            Path.Direction.CW
        )
        // The clip applies between save and restore only, so drawing after the children is not
        // clipped.
        canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
