/*
 * A square press-and-hold record button: a long click starts a session, and lifting or cancelling
 * the touch, or reaching the maximum length, ends it. When idle it draws a disc with a centre
 * circle; while recording it draws a full-size disc, a smaller centre and a progress arc that
 * grows with elapsed time. A CountDownTimer redraws every 100 ms and ends the session after
 * maxLength seconds. startRecord and stopRecord share startTime and the recording flag, and report
 * the times and whole-second length to an optional RecordCallback.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrorel.winkchat.R;

public class RecordButton extends BaseView implements View.OnLongClickListener, View.OnTouchListener {
    private RectF drawRect;
    private RectF arcRect;
    private Paint linePaint;
    private Paint bgPaint;
    private Paint centerPaint;

    private int lineColor;
    private float lineWidth;
    private int centerColor;
    private int bgColor;
    private float centerSizeNormal;
    private float centerSizeStart;
    private float bgNormalSize;

    /**
     * Wall-clock milliseconds set by startRecord; both the arc sweep and the reported length are
     * measured from it.
     */
    private long startTime;

    /**
     * In seconds; it sets both the timer duration and the time the arc takes to reach a full 360
     * degrees.
     */
    private int maxLength;

    private CountDownTimer countDownTimer;

    /**
     * True only between startRecord and stopRecord; onTouch and the timer's onFinish check it
     * before stopping.
     */
    private boolean recording;

    private RecordCallback recordCallback;

    public RecordButton(Context context) {
        this(context, null);

    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index, each falling back to the default shown when unset.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordButton);
        lineWidth = array.getDimensionPixelSize(6, 2);
        lineColor = array.getColor(5, Color.parseColor("#0BB6F7"));
        bgColor = array.getColor(0, Color.parseColor("#6A6970"));
        centerColor = array.getColor(2, Color.WHITE);
        centerSizeNormal = array.getDimensionPixelSize(3, 50);
        centerSizeStart = array.getDimensionPixelSize(4, 18);
        bgNormalSize = array.getDimensionPixelSize(1, 60);
        array.recycle();
        init();
    }

    private void init() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(centerColor);
        setOnLongClickListener(this);
        setOnTouchListener(this);
        setMaxLength(15);
    }

    public void setMaxLength(int maxLength) {
        // Values below 3 are ignored, so the previous length stays, 15 seconds unless changed.
        if (maxLength < 3) {
            return;
        }
        this.maxLength = maxLength;
    }

    public void setRecordCallback(RecordCallback callback) {
        this.recordCallback = callback;
    }

    @Override
    protected void monMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side is used so the view is always square; a 200 by 300 spec gives 200 by
        // 200.
        int wh = Math.min(w, h);
        drawRect = new RectF(0, 0, wh, wh);
        // Inset by half the stroke width so the arc's stroke stays fully inside the square.
        arcRect = new RectF(lineWidth / 2, lineWidth / 2,
                drawRect.right - lineWidth / 2, drawRect.bottom - lineWidth / 2);
        setMeasuredDimension(wh, wh);
    }

    @Override
    protected void monDraw(Canvas canvas) {
        // Before the first measure there is no size yet, so only the base drawing happens.
        if (drawRect == null) {
            super.monDraw(canvas);
            return;
        }
        // Rotating -90 degrees about the centre puts arc angle 0 at the top, so progress starts at
        // twelve o'clock.
        canvas.rotate(-90, drawRect.right * 1.0f / 2, drawRect.right * 1.0f / 2);
        canvas.translate(drawRect.right / 2f, drawRect.bottom / 2f);
        if (recording) {
            canvas.drawCircle(0, 0, drawRect.right / 2, bgPaint);
            canvas.drawCircle(0, 0, centerSizeStart / 2, centerPaint);
            long current = System.currentTimeMillis();
            // Sweep is elapsed seconds over maxLength times 360; 7.5 s of 15 s gives 180 degrees.
            float d = (current - startTime) / 1000f / maxLength * 360;
            // Undoes the centring shift because arcRect is in view coordinates; the rotation
            // stays.
            canvas.translate(-drawRect.right / 2f, -drawRect.bottom / 2f);
            canvas.drawArc(arcRect, 0, d, false, linePaint);
        } else {
            canvas.drawCircle(0, 0, bgNormalSize / 2, bgPaint);
            canvas.drawCircle(0, 0, centerSizeNormal / 2, centerPaint);
        }
        super.monDraw(canvas);
    }

    @Override
    public boolean onLongClick(View v) {
        startRecord();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (recording && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            stopRecord();
        }
        // Returning false lets the view's own touch handling run, which is what detects the long
        // click.
        return false;
    }

    private void startCountTime() {
        // Ticks only request a redraw, since monDraw recomputes the sweep from the clock each
        // time.
        countDownTimer = new CountDownTimer(maxLength * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                postInvalidate();
            }

            @Override
            public void onFinish() {
                // Skips the stop if the session has already ended.
                if (recording) {
                    stopRecord();
                }
            }
        };
        countDownTimer.start();
    }

    private void startRecord() {
        recording = true; // 是否正在录制
        startTime = System.currentTimeMillis();
        startCountTime();
        postInvalidate();
        if (null != recordCallback) {
            recordCallback.monStart(startTime);
        }

    }

    private void stopRecord() {
        long current = System.currentTimeMillis();
        // Integer division truncates; 2.9 s of recording reports 2.
        int record = (int) ((current - startTime) / 1000);
        recording = false;
        // The timer is null until the first session starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        postInvalidate();
        if (null != recordCallback) {
            recordCallback.monStop(current, record);
        }

    }

    // 录音监听
    public interface RecordCallback {
        // 开始录音,回调开始时间（ms）
        void monStart(long startTime);

        // 停止录音，回调结束时间（ms）和录制时长（s）
        void monStop(long endTime, int length);
    }
}
