/*
 * Draws an image span centred on the text's glyph box rather than resting on the baseline.
 */
package com.zalrorel.winkchat.view.audio.room.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MyImageSpan extends ImageSpan {
    public MyImageSpan(Drawable b) {
        super(b);
    }
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // image to draw
        Drawable b = getDrawable();
        // font metrics of text to be replaced
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The midpoint of ascent and descent around baseline y, minus half the image height. For
        // example, y=100, ascent -30 and descent 8 give 89; with bounds bottom 20, the image spans
        // 79 to 99.
        int transY = ((y + fm.descent + y + fm.ascent) / 2
                - b.getBounds().bottom/2);

        // Save and restore keep the translate from moving anything drawn later.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
