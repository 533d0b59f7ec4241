/*
 * Sizes an image span from the text's font metrics instead of from the drawable's own size.
 * scaledSize sets the height to the line's ascent-to-descent span plus scaleTo and scales the
 * width to keep the drawable's proportions. getSize reports that width and reshapes the line
 * metrics around the text's vertical middle. draw uses the same size, then puts the drawable's
 * bounds back.
 */
package com.zalrorel.winkchat.view.iwidget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image span centred on the text line. The picture is scaled to the text height plus scaleTo
 * pixels, keeping its proportions.
 */
class RealCenterImageSpan(drawable: Drawable, private val scaleTo: Int) : ImageSpan(drawable) {

    private fun scaledSize(paint: Paint): Pair<Int, Int> {
        val fm = paint.fontMetricsInt
        val height = fm.descent - fm.ascent + scaleTo
        val bounds = drawable.bounds
        // For example, bounds of 100x50 and a height of 30 give a width of 60. A drawable with
        // zero bounds height is drawn square.
        val width = if (bounds.height() > 0) bounds.width() * height / bounds.height() else height
        return Pair(width, height)
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val (width, height) = scaledSize(paint)
        if (fm != null) {
            val textFm = paint.fontMetricsInt
            // ascent is negative, so this is the offset from the baseline up to the middle of the
            // glyph box. With ascent -28 and descent 7 it is -10, after integer division.
            val center = (textFm.descent + textFm.ascent) / 2
            fm.ascent = center - height / 2
            fm.top = fm.ascent
            fm.descent = center + height / 2
            fm.bottom = fm.descent
        }
        return width
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val (width, height) = scaledSize(paint)
        val d = drawable
        // The drawable may be shared, so its bounds are saved here and restored after drawing.
        val oldBounds = d.copyBounds()
        d.setBounds(0, 0, width, height)
        val fm = paint.fontMetricsInt
        // y is the baseline. The image's top goes half its height above the text middle, matching
        // the metrics set in getSize.
        val transY = y + (fm.descent + fm.ascent) / 2 - height / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
        d.bounds = oldBounds
    }
}
