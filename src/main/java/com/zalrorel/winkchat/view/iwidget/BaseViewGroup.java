/*
 * Gives containers the same guard as BaseView, for measuring and laying out children. The final
 * onMeasure and onLayout call the abstract monMeasure and monLayout hooks inside try blocks and
 * pass any throwable to upload. A failed layout leaves the children wherever they were last
 * placed.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;

/**
 * Base of the app's hand-laid-out containers. Subclasses measure in monMeasure and place their
 * children in monLayout; a failure there is reported instead of crashing the app.
 */
public abstract class BaseViewGroup extends ViewGroup {

    public BaseViewGroup(Context context) {
        super(context);
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            monMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable e) {
            AnyExtendFunKt.upload(e);
            // After a failed measure the container must still set a size. getDefaultSize takes the
            // spec's size for AT_MOST and EXACTLY and the suggested minimum for UNSPECIFIED.
            // Children are not measured on this path.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            monLayout(changed, l, t, r, b);
        } catch (Throwable e) {
            AnyExtendFunKt.upload(e);
        }
    }

    protected abstract void monMeasure(int widthMeasureSpec, int heightMeasureSpec);

    protected abstract void monLayout(boolean changed, int l, int t, int r, int b);
}
