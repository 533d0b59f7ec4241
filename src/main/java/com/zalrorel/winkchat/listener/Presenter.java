package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Click handler bound to the views of a data-binding layout.
 */
public interface Presenter extends View.OnClickListener {
}
