/*
 * TextView that always reports itself focused and ignores focus changes from views or windows. A
 * marquee-ellipsized TextView scrolls only while focused or selected, so its text keeps scrolling
 * when other views take focus.
 */
package com.zalrorel.winkchat.allGG;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

//跑马灯效果
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // 始终视为已获得焦点，使跑马灯持续滚动
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Left empty so the focus state passed to TextView never changes, and the marquee is not
     * stopped when focus moves elsewhere.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

    }


    /**
     * Left empty for the same reason: losing window focus, for example when a dialog opens, does
     * not pause the scrolling.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

    }
}
