/*
 * Chainable control surface for the floating chat room card: attach or detach it to an Activity or
 * FrameLayout, add or remove it, and set layout params, listener and data, with each call
 * returning FloatingView.
 */
package com.zalrorel.winkchat.view.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;

public interface IFloatingView {
    FloatingView attach(Activity activity);

    FloatingView attach(FrameLayout frameLayout);

    FloatingMagnetView getView();

    FloatingView add();

    FloatingView remove();

    /**
     * 布局参数
     */
    FloatingView layoutParams(ViewGroup.LayoutParams params);

    /**
     * 监听器
     */
    FloatingView listener(ViewListener listener);


    FloatingView detach(Activity activity);

    FloatingView detach(FrameLayout frameLayout);

    FloatingView setData(ChatRoomBean chatRoomBean);
}
