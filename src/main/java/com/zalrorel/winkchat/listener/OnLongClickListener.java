package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Long press on a list item: the pressed view, its position and where the popup should appear.
 */
public interface OnLongClickListener {

    void onLongClick(View view, int position, float x, float y);
}
