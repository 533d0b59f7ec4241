/*
 * Draws its text at a fixed font size and centres it vertically in the line. Layout calls getSize
 * for the width, then draw. Both build the same resized paint, so the width and the drawn glyphs
 * match.
 */
package com.zalrorel.winkchat.view.audio.room.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class VerticalCenterSpan extends ReplacementSpan {
    private float fontSizePx;//字体大小

    public VerticalCenterSpan(float fontSizePx) {
        this.fontSizePx = fontSizePx;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence subText = text.subSequence(start, end);
        TextPaint textPaint = getCustomTextPaint(paint);
        // The width comes from the custom size. fm is left untouched, so the line height still
        // comes from the surrounding text.
        return (int) textPaint.measureText(subText.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence subText = text.subSequence(start, end);
        TextPaint textPaint = getCustomTextPaint(paint);

        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();

        int realCentY = (top + bottom) / 2;
        //draw text in real vertical center
        int middle = ( fm.descent + y + y + fm.ascent) / 2;
        // For example, top 0, bottom 60, y 45, ascent -20 and descent 5 give middle 37, centre 30
        // and offset 7. The baseline moves to 38, which centres the glyphs near 30.
        int offset = middle - realCentY;
        canvas.drawText(subText.toString(), x, y - offset, textPaint);
    }

    /****
     * 获取自定义文本Paint
     */
    private TextPaint getCustomTextPaint(Paint paint) {
        // A copy of the paint, so the passed paint keeps its own text size.
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(fontSizePx);
        return textPaint;
    }
}
