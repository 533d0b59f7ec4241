/*
 * Draws a 24dp white square over the text at a horizontal offset set by progress, so it sweeps
 * across the view in a loop run by an infinite ObjectAnimator. setProgress is the property the
 * animator drives by name, onMeasure widens the travel range so the square starts and ends outside
 * the text, and start and end run and cancel the loop.
 */
package com.zalrorel.winkchat.view.iwidget

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen

class HomePPPTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    private var mWidth: Int = 0
    /**
     * With SRC_ATOP the result keeps the destination's alpha, so the square only covers pixels
     * already drawn beneath it.
     */
    private val paint = Paint()
    private val dp24 = R.dimen.dp24.toDimen()
    private val bitmap = Bitmap.createBitmap(
        dp24.toInt(), dp24.toInt(), Bitmap.Config.RGB_565
    )
    private var progress = 0f

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.isDither = true
        paint.isFilterBitmap = true
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        bitmap.eraseColor(R.color.white.toColor())
    }

    private var startAnimator: ObjectAnimator? = null
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Travel range is the width plus one square, e.g. 200 px wide with a 24 px square gives
        // 224.
        mWidth = measuredWidth + dp24.toInt()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // With those numbers progress 0 puts the square at -24, just off the left edge,
            // progress 1 at 200, just past the right, and -1 far to the left.
            val x = progress * mWidth - dp24
            it.drawBitmap(bitmap, x, 0f, paint)
        }
    }

    fun setProgress(progressIn: Float) {
        // Once parked below zero, further negative values skip invalidate, so the idle part of
        // each cycle does not redraw.
        if (progress < 0f && progressIn < 0f) return
        progress = progressIn
        invalidate()
    }

    fun start() {
        // The first call builds the animator on "progress" through the startAnimator helper; later
        // calls restart the same one.
        if (startAnimator == null) {
            startAnimator = this.startAnimator(
                "progress", 2000, 0.0F, +1.0F
            )?.apply {
                repeatCount = ObjectAnimator.INFINITE
                // The sweep uses the first 66% of each 2000 ms cycle (x * 1.5 reaches about 0.99
                // at 1320 ms) and returns -1 for the rest, hiding the square for about 680 ms.
                interpolator =
                    TimeInterpolator { x ->
                        if (x < 0.66f) {
                            x * 1.5f
                        } else {
                            -1f
                        }
                    }
            }
        } else {
            startAnimator?.start()
        }
    }

    fun end() {
        startAnimator?.cancel()
    }
}
