/*
 * Paints a translucent wedge over a square area, spanning from a start angle to an end angle
 * measured clockwise from 12 o'clock. The angles come from layout attributes, or from a mirror
 * count when both are zero, and `setAngle` can change them later. Size and drawing go through the
 * `monMeasure` and `monDraw` overrides.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrorel.winkchat.R;

/**
 * 绘制特殊的蒙板视图，根据角度范围得到可视区域
 */
public class ArcMaskView extends BaseView {

    private int maskColor;
    private RectF drawRect;

    private Paint mPaint;
    private float startAngle;
    private float endAngle;

    public ArcMaskView(Context context) {
        this(context, null);
    }

    public ArcMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArcMaskView);

        // Attributes are read by index into the styleable array. Both angles default to 0.
        startAngle = ta.getFloat(3, 0);
        endAngle = ta.getFloat(0, 0);
        //如果都为0，则按镜像数计算角度
        if (startAngle == 0 && endAngle == 0) {
            // A mirror count below 2, including the default of 1, gives a full circle.
            int mirror = ta.getInt(2, 1);
            if (mirror < 2) {
                startAngle = 0;
                endAngle = 360;
            } else {
                // Example: a mirror count of 4 gives 90 per slice, a start of 45 and an end of
                // 270, so the wedge sweeps 225 degrees.
                float oneAgnle = 360f / mirror;
                startAngle = oneAgnle / 2;
                endAngle = oneAgnle * (mirror - 1);
            }
        }

        // Falls back to translucent black when no color attribute is given.
        maskColor = ta.getColor(1, Color.parseColor("#55000000"));
        ta.recycle();

        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(maskColor);
    }

    @Override
    protected void monMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the smaller of the two spec sizes for both sides, and the draw rectangle
        // is rebuilt to match on every measure.
        int width = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));

        drawRect = new RectF(0, 0, width, width);

        setMeasuredDimension(width, width);
    }

    @Override
    protected void monDraw(Canvas canvas) {
        // Android measures arc angle 0 at 3 o'clock. Rotating -90 degrees about the center moves 0
        // to 12 o'clock. The center is right/2 because the rectangle starts at the origin and is
        // square.
        canvas.rotate(-90, drawRect.right * 1f / 2, drawRect.right * 1f / 2);
        // The sweep is end minus start, and drawing to the center makes a filled pie slice rather
        // than a band.
        canvas.drawArc(drawRect, startAngle, endAngle - startAngle, true, mPaint);

        super.monDraw(canvas);
    }

    public void setAngle(float start, float end) {
        startAngle = start;
        endAngle = end;

        // New angles are used as given, with no mirror-based calculation, and only take effect on
        // the next draw.
        invalidate();
    }
}
