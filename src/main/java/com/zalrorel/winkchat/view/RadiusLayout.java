/*
 * Clips a ConstraintLayout and all its drawing to a rounded rectangle: the constructor reads the
 * radii from XML, onMeasure caches the size, and draw clips the canvas to a rounded path of that
 * size before anything is drawn.
 */
package com.zalrorel.winkchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrorel.winkchat.R;

public class RadiusLayout extends ConstraintLayout {
    /**
     * Uniform radius in pixels; when above zero it overrides the four corner values.
     */
    private float all;
    private float tl, tr, bl, br;
    /**
     * Measured size cached by onMeasure and used as the clip rectangle in draw.
     */
    private int mWidth, mHeight;

    public RadiusLayout(Context context) {
        this(context, null);
    }

    public RadiusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusLayout);
        all = typedArray.getDimension(R.styleable.RadiusLayout_rv_layout, 0f);
        tl = typedArray.getDimension(R.styleable.RadiusLayout_rv_layout_top_left, 0f);
        tr = typedArray.getDimension(R.styleable.RadiusLayout_rv_layout_top_right, 0f);
        bl = typedArray.getDimension(R.styleable.RadiusLayout_rv_layout_bottom_left, 0f);
        br = typedArray.getDimension(R.styleable.RadiusLayout_rv_layout_bottom_right, 0f);
        typedArray.recycle();
        // A ViewGroup without a background may skip draw() and go straight to dispatchDraw, which
        // would bypass the clip; a transparent background keeps draw() running.
        if (getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // When every radius is zero no path is built and the layout draws unclipped.
        if ((all + tr + tl + bl + br) > 0f) {
            Path path = new Path();
            RectF rectF = new RectF(0, 0, mWidth, mHeight);
            if (all > 0) {
                path.addRoundRect(rectF, all, all, Path.Direction.CCW);
            } else {
                // Radii go as x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left; tl = 8 with the rest 0 rounds only the top-left corner.
                float[] radius = new float[8];
                radius[0] = tl;
                radius[1] = tl;
                radius[2] = tr;
                radius[3] = tr;
                radius[4] = br;
                radius[5] = br;
                radius[6] = bl;
                radius[7] = bl;
                path.addRoundRect(rectF, radius, Path.Direction.CCW);
            }
            canvas.clipPath(path);
        }
        super.draw(canvas);
        // Restoring drops the clip before the parent draws anything else.
        canvas.restore();
    }
}
