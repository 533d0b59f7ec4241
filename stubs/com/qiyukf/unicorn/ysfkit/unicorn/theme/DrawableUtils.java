/*
 * Stand-in for the Qiyu customer service SDK's drawable helper (com.qiyukf.unicorn), which is not served.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    /** A rounded button in the colour, paler when disabled. */
    public static Drawable createButtonBackground(int color) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{-android.R.attr.state_enabled}, rounded(color & 0x00ffffff | 0x80000000));
        background.addState(new int[]{}, rounded(color));
        return background;
    }

    private static Drawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(4 * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
