/*
 * Sets a fixed typeface on spans both when measuring and when drawing, so the measured width
 * matches the drawn glyphs.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(tp: TextPaint?) {
        tp?.typeface = typeface
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = typeface
    }
}
