package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

/**
 * The message list of a chat. Its height is set directly while the emoji and input panels open
 * and close (theHeight).
 */
public class P2PRecyclerView extends LTRecyclerView {

    public P2PRecyclerView(Context context) {
        super(context);
    }

    public P2PRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public P2PRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTheHeight() {
        return getHeight();
    }

    /**
     * Gives the list a fixed height in pixels; it needs layout params, so the list must be in a
     * parent already.
     */
    public void setTheHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }
}
