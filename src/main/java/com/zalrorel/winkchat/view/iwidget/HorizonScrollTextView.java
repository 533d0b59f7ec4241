/*
 * TextView that, once scrolling starts, draws its own text sliding right to left and repeats from
 * the right edge after the text leaves. init must run after the text is set and before
 * startScroll, since it computes the widths and the two bounds onDraw uses. step is the only
 * moving value, and it is kept with isStarting across state saves.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class HorizonScrollTextView extends TextView implements View.OnClickListener {
    private float textLength = 0f;// 文本长度
    private float viewWidth = 0f;
    private float step = 0f;// 文字的横坐标
    private float y = 0f;// 文字的纵坐标
    private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量
    private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量
    public boolean isStarting = false;// 是否开始滚动

    public HorizonScrollTextView(Context context) {
        super(context);
        initView();
    }

    public HorizonScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizonScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Registering the empty listener makes the view clickable.
        setOnClickListener(this);
    }

    /**
     * 初始换滚动条信息
     */
    public void init(WindowManager windowManager) {
        textLength = getPaint().measureText(getText().toString());
        viewWidth = getWidth();
        // Before layout getWidth returns 0, so the display width stands in when a WindowManager is
        // given.
        if (viewWidth == 0) {
            if (windowManager != null) {
                viewWidth = windowManager.getDefaultDisplay().getWidth();
            }
        }
        // Drawing x is temp_view_plus_text_length - step, so starting step at textLength puts the
        // text's left edge at the view's right edge. For example, viewWidth 300 and textLength 100
        // give bounds 400 and 500 and a start x of 300.
        step = textLength;
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2;
        y = getTextSize() + getPaddingTop();
    }

    public static class SavedState extends BaseSavedState {
        public boolean isStarting = false;
        public float step = 0.0f;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            boolean[] values = new boolean[1];
            // Fields must be read in the order writeToParcel writes them: the one-element boolean
            // array, then step.
            in.readBooleanArray(values);
            isStarting = values[0];
            step = in.readFloat();

        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            boolean[] values = new boolean[1];
            values[0] = isStarting;
            out.writeBooleanArray(values);
            out.writeFloat(step);

        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.step = this.step;
        ss.isStarting = this.isStarting;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable s) {
        if (!(s instanceof SavedState)) {
            super.onRestoreInstanceState(s);
            return;
        }
        SavedState ss = (SavedState) s;
        // The widths and bounds are not saved, so init has to run again before scrolling resumes
        // in a recreated view.
        super.onRestoreInstanceState(ss.getSuperState());
        this.step = ss.step;
        this.isStarting = ss.isStarting;
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isStarting) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawText(getText().toString(), temp_view_plus_text_length - step, y, getPaint());
        step += 0.8;
        // Each frame moves the text 0.8 pixels left, so speed follows the frame rate. Past the
        // upper bound the text has fully left the view: in the example, step 500 gives x -100, and
        // the reset to 100 puts x at 300 again.
        if (step > temp_view_plus_two_text_length) {
            step = textLength;
        }
        // Invalidating from onDraw requests the next frame, looping until stopScroll clears
        // isStarting.
        invalidate();
    }

    public void onClick(View v) {
    }
}
