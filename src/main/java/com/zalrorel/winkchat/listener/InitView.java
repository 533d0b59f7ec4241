package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Fills in the views of a dialog or popup once its layout has been inflated.
 */
public interface InitView {

    void initView(View view);
}
