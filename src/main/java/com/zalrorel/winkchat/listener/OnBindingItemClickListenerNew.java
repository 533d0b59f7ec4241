/*
 * Callback for a click on a list item view, with its item and position.
 */
package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * @Function : ItemView点击监听器，Binding类型
 */
public interface OnBindingItemClickListenerNew {

    void onClicked(View v, Object item, int position);
}
