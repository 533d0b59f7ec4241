/*
 * Draws its image clipped to a rounded rectangle, with an optional rounded border. onSizeChanged
 * works out the radii and rectangles from the current corner radius and border width. onDraw
 * shrinks the image inside the border, masks it in an offscreen layer, then strokes the border.
 * Radii are computed only on a size change, so setCornerRadius and setBorder take effect only if
 * called before the view is sized.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;

public class RoundImageView extends AppCompatImageView {

    private int cornerRadius, width, height, borderWidth, borderColor;
    private boolean isBorder;
    private Path path = new Path();
    private Paint paint = new Paint();
    private float[] borderRadii = new float[8];
    private float[] srcRadii = new float[8];
    private RectF borderRectF = new RectF();
    private RectF srcRectF = new RectF();
    /**
     * DST_IN keeps the image already drawn only where the mask path is painted, which cuts off the
     * corners.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        calculateRadius();
        initBorderRectF();
        initSrcRectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The offscreen layer makes the DST_IN mask erase only the image, not what lies
            // beneath the view.
            canvas.saveLayer(srcRectF, null, Canvas.ALL_SAVE_FLAG);
            // Shrinks the image about the centre to fit inside the border: a width of 200 px with
            // a 10 px border scales by 180/200 = 0.9.
            canvas.scale((width - borderWidth * 2) * 1.0f / width, (height - borderWidth * 2) * 1.0f / height, width / 2.0f, height / 2.0f);
            super.onDraw(canvas);
            paint.reset();
            path.reset();
            path.addRoundRect(srcRectF, srcRadii, Path.Direction.CCW);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(xfermode);
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
            // Restoring composites the masked layer back, and the border is drawn after it so it
            // is neither scaled nor masked.
            canvas.restore();
            if (isBorder) {
                drawBorders(canvas);
            }
        } catch (Throwable e) {
            AnyExtendFunKt.upload(e);
        }
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBorder(int cornerRadius, int borderWidth, int borderColor) {
        this.isBorder = true;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.cornerRadius = cornerRadius;
    }

    private void drawBorders(Canvas canvas) {
        drawRectFBorder(canvas, borderWidth, borderColor, borderRectF, borderRadii);
    }

    private void drawRectFBorder(Canvas canvas, int strokeWidth, int strokeColor, RectF rectF, float[] radii) {
        initBorderPaint(strokeWidth, strokeColor);
        path.addRoundRect(rectF, radii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    private void initBorderPaint(int strokeWidth, int strokeColor) {
        // The shared path still holds the mask shape from onDraw, so it is cleared first.
        path.reset();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void calculateRadius() {
        for (int i = 0; i < borderRadii.length; i++) {
            borderRadii[i] = cornerRadius;
            // Image corners use the radius minus half the border width; a radius of 20 with a 10
            // px border gives 15.
            srcRadii[i] = cornerRadius - borderWidth / 2f;
        }
    }

    private void initBorderRectF() {
        // Inset by half the stroke so that all of the border falls inside the view.
        borderRectF.set(borderWidth / 2f, borderWidth / 2f, width - borderWidth / 2f, height - borderWidth / 2f);
    }

    private void initSrcRectF() {
        srcRectF.set(0, 0, width, height);
    }
}
