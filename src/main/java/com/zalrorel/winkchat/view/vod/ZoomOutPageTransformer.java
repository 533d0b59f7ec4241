/*
 * Scales ViewPager pages around their centre down to 90% as they move one page away, and shifts
 * them back toward the middle so neighbours stay close while shrinking.
 */
package com.zalrorel.winkchat.view.vod;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        page.setPivotX(pageWidth * 0.5f);
        page.setPivotY(pageHeight * 0.5f);

        // Pages more than one width to the right are left untransformed.
        if (position > 1) {
            return;
        }
        float minScale = 0.9f;
        // Example: position 0 gives 1.0, ±0.5 gives 0.95, and ±1 gives 0.9.
        float scaleFactor = minScale + (1 - Math.abs(position)) * (1 - minScale);
        float middleFactor = 1 - scaleFactor;
        //缩放后需要移动的距离
        float verticalMargin = pageHeight * middleFactor / 2;
        float horizontalMargin = pageWidth * middleFactor / 2;
        //移动的最终距离为两边缩放宽度的和的一半
        if (position < 0) {
            // Left-hand pages shift right and right-hand pages shift left, each by the horizontal
            // shrink minus a quarter of the vertical shrink.
            page.setTranslationX(horizontalMargin - verticalMargin / 2);
        } else {
            page.setTranslationX(-horizontalMargin + verticalMargin / 2);
        }
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
    }

}
