package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * @Function : ItemView点击监听器，Binding类型
 * The comment-row clicks all end in onClicked with the comment; the clicked view's id tells them
 * apart.
 */
public interface OnBindingItemClickListener {

    void onClicked(View v, Object item);

    default void onItemClick(View v, int position, Object item) {
        onClicked(v, item);
    }

    default void onLayoutClick(View v, int position, Object item) {
        onClicked(v, item);
    }

    default void onItemHeadClick(View v, int position, Object item) {
        onClicked(v, item);
    }

    default void onLikeClick(View v, int position, Object item) {
        onClicked(v, item);
    }

    /**
     * A tap on one of the replies shown under a comment; the parent comment is passed on.
     */
    default void onChildItemClick(View v, int index, Object item, Object child) {
        onClicked(v, item);
    }
}
