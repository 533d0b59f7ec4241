/*
 * Draws a round plate cut into equal coloured sectors, one per label, and spins it so that a
 * chosen point ends at 12 o'clock. setShowTexts supplies the labels and a red/blue fallback when
 * no colours were set, so colors is non-null whenever monDraw gets past its empty check.
 * monMeasure builds the square drawRect that monDraw and drawText read, so measuring must happen
 * before drawing. startRotate animates the view's rotation property and uses the rotateing flag to
 * ignore new spins until the current one ends, then calls RotateCallback.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.LogUtil;

public class RotatePlateView extends BaseView {
    private int mTextColor;
    private float mTextSize;
    private Paint mArcPaint, mTextPaint;
    private Paint mLinePaint;
    //圆弧颜色
    private int[] colors;
    private int lineWidth, lineColor;
    /**
     * Set when a spin starts and cleared only in onAnimationEnd; while it is true, startRotate
     * does nothing.
     */
    private boolean rotateing;
    /**
     * The label count decides how many sectors are drawn and the angle each one spans.
     */
    private String[] showTexts;

    public RotatePlateView(Context context) {
        this(context, null);
    }

    public RotatePlateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatePlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Missing attributes give transparent text and lines, a 48 px text size and a 2 px line
        // width.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotatePlateView);
        mTextColor = typedArray.getColor(R.styleable.RotatePlateView_shareTextColor, Color.TRANSPARENT);
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.RotatePlateView_shareTextSize, 48);
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.RotatePlateView_shareLineWidth, 2);
        lineColor = typedArray.getInt(R.styleable.RotatePlateView_shareLineColor, Color.TRANSPARENT);

        typedArray.recycle();

        init();
    }

    private void init() {

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);

        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        mTextPaint.setTypeface(typeface);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(lineWidth);
        mLinePaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void monMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // The smaller offered size wins, so a 500×300 spec yields a 300×300 plate.
        int size = Math.min(widthSize, heightSize);

        drawRect = new RectF(0, 0, size, size);

        setMeasuredDimension(size, size);
    }

    private RectF drawRect;

    @Override
    protected void monDraw(Canvas canvas) {
        if (showTexts == null || showTexts.length == 0) {
            return;
        }

        float sweepAngle = 360f / showTexts.length;

        float startAngle = 0;

        // Canvas angles start at 3 o'clock, so turning the canvas back 90° about the centre makes
        // sector 0 start at 12 o'clock and run clockwise.
        canvas.rotate(-90, drawRect.right * 1f / 2, drawRect.right * 1f / 2);

        for (int i = 0; i < showTexts.length; i++) {
            // Colours repeat when there are more labels than colours; with the two default
            // colours, sectors alternate.
            mArcPaint.setColor(colors[i % colors.length]);
            canvas.drawArc(drawRect, startAngle, sweepAngle, true, mArcPaint);

            drawText(canvas, showTexts[i], startAngle, sweepAngle);

            startAngle += sweepAngle;
        }

        // Divider lines use the same rotated frame, so line i lies on the starting edge of sector
        // i.
        canvas.translate(drawRect.right / 2, drawRect.bottom / 2);
        float radius = drawRect.right / 2;

        float angle = 0;
        for (int i = 0; i < showTexts.length; i++) {

            canvas.drawLine(0, 0, (float) (radius * Math.cos(angle * Math.PI / 180)), (float) (radius * Math.sin(angle * Math.PI / 180)), mLinePaint);
            angle += sweepAngle;
        }
        canvas.translate(0, 0);

        // The radius is reduced by half the stroke width so the outline stays inside the square.
        canvas.drawCircle(0, 0, radius - lineWidth / 2, mLinePaint);
        super.monDraw(canvas);
    }


    /**
     * Lays the label along its sector's outer arc. hOffset centres it: half the arc is
     * π·diameter/n/2, so a 600 px plate with 6 labels and 100 px of text gives 157 − 50 = 107.
     * vOffset of a quarter diameter moves the text halfway from the rim towards the centre.
     */
    private void drawText(Canvas canvas, String text, float startAngle, float sweepAngle) {
        Path path = new Path();
        path.addArc(drawRect, startAngle, sweepAngle);
        float textWidth = mTextPaint.measureText(text);

        int hOffset = (int) (drawRect.right * Math.PI / showTexts.length / 2 - textWidth / 2);// 水平偏移
        float vOffset = drawRect.right / 4;// 垂直偏移
        canvas.drawTextOnPath(text, path, hOffset, vOffset, mTextPaint);
    }


    /**
     * Null or empty arrays are ignored and the previous labels stay.
     */
    public void setShowTexts(String[] showTexts) {
        if (showTexts == null || showTexts.length == 0) {
            return;
        }
        this.showTexts = showTexts;
        if (colors == null) {
            colors = new int[]{Color.RED, Color.BLUE};
        }
        invalidate();
    }

    public void setColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        this.colors = colors;

        if (showTexts != null && showTexts.length > 0) {
            invalidate();
        }
    }

    public interface RotateCallback {
        void onEnd();
    }

    /**
     * Spins counter-clockwise and ends with the point at sweepAngle·position − sweepAngle/2 on
     * top, the middle of the sector before position. With 6 labels, 3 seconds and position 2:
     * round(3/1.5) = 2 turns, rotate = 720 + 120 − 30 = 810, so sector 1's middle (90°) ends on
     * top. Position 0 brings the last sector there, and larger positions wrap by modulo.
     */
    public void startRotate(int durationInSeconds, int position, RotateCallback callback) {
        if (getRotation() > 0) {
            setRotation(0);
        }
        if (!rotateing && showTexts != null && showTexts.length != 0 && position >= 0) {
            position = position % showTexts.length;

            rotateing = true;

            final float sweepAngle = 360f / showTexts.length;
            // 转圈
            float rotate = Math.round(durationInSeconds / 1.5f) * 360f + sweepAngle * position - sweepAngle / 2;
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "rotation", 0f, -rotate);
            // The duration is given in seconds and converted to milliseconds.
            anim.setDuration(durationInSeconds * 1000);
            anim.setRepeatCount(0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtil.e("test","start:"+System.currentTimeMillis());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtil.e("test","end:"+System.currentTimeMillis());
                    rotateing = false;
                    if (callback != null) {
                        callback.onEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    /**
     * Returns 0 before any labels are set.
     */
    public int getShowTextLength() {
        return showTexts == null ? 0 : showTexts.length;
    }
}
