/*
 * Draws an image span vertically centred on the text line and, on API 21 and above, a small
 * rounded badge holding the level text near its lower right corner.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.style.ImageSpan
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toDimen

class CornerMarkerImageSpan(
    drawable: Drawable,
    color: Int,
    val level: String,
    val vip: Boolean
) :
    ImageSpan(drawable) {
    val paint = Paint()

    val dp9 = R.dimen.dp9.toDimen()
    val dp4 = R.dimen.dp4.toDimen()
    val dp1 = R.dimen.dp1.toDimen()
    val dp22 = R.dimen.dp22.toDimen()

    init {
        paint.color = color
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val fm = paint.fontMetricsInt
        val b = getDrawable()
        // Offset is the midpoint of the ascent and descent lines minus half the drawable's height,
        // so the image sits centred on the text.
        val transY = ((y + fm.descent + y + fm.ascent) / 2 - b.bounds.bottom / 2)
        canvas.save()
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
        if (Build.VERSION.SDK_INT >= 21) {

            val bottom = dp22 + y / 8
            val right = x + dp22
            // The badge is 5 dp wide per character with a minimum of two characters, so "7" and
            // "12" give 10 dp and "123" gives 15 dp, measured leftward from x plus 22 dp.
            val left = right - (level.length.takeIf { it > 2 } ?: 2).toFloat() * dp1 * 5
            val top = bottom.toFloat() - dp9
            // The badge background uses this span's own paint, coloured from the constructor,
            // while the level text below uses the paint passed in, whose text size is changed to 7
            // dp.
            canvas.drawRoundRect(left, top, right, bottom, dp4 / 4, dp4 / 4, this.paint)
            paint.textSize = dp1 * 7
            canvas.drawText(
                level, if (level.length == 1) {
                    left + dp1 * 3.0f
                } else {
                    left + level.length * dp1 / 2
                }, bottom - dp1 * 2, paint
            )
        }
    }
}
