/*
 * A SeekBar that only displays progress and cannot be dragged; its value changes only when code
 * sets it.
 */
package com.zalrorel.winkchat.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false means the bar neither handles nor consumes touches, so the user cannot move
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
