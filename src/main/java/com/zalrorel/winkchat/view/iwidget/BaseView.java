/*
 * Runs every measure and draw of a subclass through try blocks, so an exception in a subclass's
 * own code does not escape into the framework. onMeasure and onDraw are final and delegate to the
 * monMeasure and monDraw hooks, whose defaults are View's own behaviour. A throwable is passed to
 * upload. After a failed measure, View's default measuring still runs. After a failed draw, the
 * frame keeps whatever was drawn before the throw.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;

/**
 * Base of the app's hand-drawn views. Subclasses measure in monMeasure and draw in monDraw; a
 * failure there is reported instead of crashing the app.
 */
public class BaseView extends View {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            monMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable e) {
            AnyExtendFunKt.upload(e);
            // The fallback matters because the framework throws if onMeasure returns without a
            // measured dimension having been set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void monMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        try {
            monDraw(canvas);
        } catch (Throwable e) {
            AnyExtendFunKt.upload(e);
        }
    }

    protected void monDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
