/*
 * Keeps one floating room view that moves between activities' content frames. attach moves the
 * view into a given FrameLayout and keeps a weak reference to it as the container, while detach
 * undoes that only for the frame it was given. add builds the view from the application context,
 * using the stored layout params and listener or the defaults, and places it in the current
 * container. remove drops the view and the room data but keeps the layout params and listener, so
 * a later add reuses them. The default listener reads the container and data only when a click
 * happens.
 */
package com.zalrorel.winkchat.view.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;

import java.lang.ref.WeakReference;

/**
 * The small floating room window shown over the app's other screens while a room is open
 * (minimised). One instance; the view is created by add(), dropped by remove(), and moved from
 * screen to screen by attach/detach (BaseActivity does this on resume and pause). A tap on the
 * avatar goes back into the room, a tap on the close icon leaves it.
 */
public class FloatingView implements IFloatingView {

    /** Last position of the view, written by FloatingMagnetView as it moves. */
    public static float floating_view_x;
    public static float floating_view_y;

    /**
     * volatile, so the double-checked lock in get() never hands out a half-built instance.
     */
    private static volatile FloatingView instance;

    private FloatingMagnetView view;
    private WeakReference<FrameLayout> container;
    private ViewGroup.LayoutParams layoutParams;
    private ViewListener listener;
    private ChatRoomBean data;

    private FloatingView() {
    }

    public static FloatingView get() {
        if (instance == null) {
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView();
                }
            }
        }
        return instance;
    }

    @Override
    public FloatingView attach(Activity activity) {
        return attach(getActivityRoot(activity));
    }

    @Override
    public FloatingView attach(FrameLayout frameLayout) {
        if (frameLayout == null) {
            return this;
        }
        // A view can have only one parent, so it is taken out of the old frame first; without
        // this, addView throws. Nothing moves when the view is null or already in this frame.
        if (view != null && view.getParent() != frameLayout) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frameLayout.addView(view);
        }
        // The container is remembered even when no view exists yet, so a later add() places the
        // view here.
        container = new WeakReference<>(frameLayout);
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return view;
    }

    @Override
    public FloatingView add() {
        synchronized (this) {
            if (view != null) {
                return this;
            }
            // The view is built on the application context so it can move from activity to
            // activity.
            view = new FloatingMagnetView(SampleApplicationLike.getApp());
            view.setLayoutParams(layoutParams != null ? layoutParams : defaultLayoutParams());
            view.setViewListener(listener != null ? listener : defaultListener());
            FrameLayout frameLayout = getContainer();
            if (frameLayout != null) {
                frameLayout.addView(view);
            }
        }
        return this;
    }

    @Override
    public FloatingView remove() {
        synchronized (this) {
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view = null;
            }
            // Data is cleared with the view, so a recreated view needs setData again.
            data = null;
        }
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        layoutParams = params;
        if (view != null) {
            view.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView listener(ViewListener listener) {
        this.listener = listener;
        if (view != null) {
            view.setViewListener(listener);
        }
        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        return detach(getActivityRoot(activity));
    }

    @Override
    public FloatingView detach(FrameLayout frameLayout) {
        // Removes the view only from the frame it is actually in. The container is forgotten only
        // if it is this same frame, so detaching an older activity after attaching a newer one
        // keeps the newer container.
        if (view != null && frameLayout != null && view.getParent() == frameLayout) {
            frameLayout.removeView(view);
        }
        if (getContainer() == frameLayout) {
            container = null;
        }
        return this;
    }

    @Override
    public FloatingView setData(ChatRoomBean chatRoomBean) {
        data = chatRoomBean;
        // With no view, the bean is only stored. add() does not copy it into a new view, so it
        // reaches the screen through a later setData call.
        if (view != null && chatRoomBean != null) {
            view.setData(chatRoomBean);
        }
        return this;
    }

    /**
     * A fresh view for the room (e.g. after the room window's closing animation): the old view is
     * dropped, a new one added and filled.
     */
    public FloatingView reset(ChatRoomBean chatRoomBean) {
        // remove() clears data, so setData has to come last.
        remove();
        add();
        return setData(chatRoomBean);
    }

    private FrameLayout getContainer() {
        return container == null ? null : container.get();
    }

    private ViewGroup.LayoutParams defaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        // Starts at the bottom-left edge: a left margin of MARGIN_EDGE, a bottom margin of 300 px,
        // and the top and right margins kept from the new params.
        params.setMargins(FloatingMagnetView.MARGIN_EDGE, params.topMargin, params.rightMargin, 300);
        return params;
    }

    /** Avatar: back into the room. Close: leave the room (with its confirmation). */
    private ViewListener defaultListener() {
        return new ViewListener() {
            @Override
            public void onClickAvatar() {
                FrameLayout frameLayout = getContainer();
                // Enters the room only when the container's context is a BaseActivity and a room
                // bean is set. Otherwise the tap does nothing.
                if (frameLayout != null && frameLayout.getContext() instanceof BaseActivity && data != null) {
                    RoomUtils.enterRoom((BaseActivity) frameLayout.getContext(), data, "");
                }
            }

            @Override
            public void onClickClose() {
                FrameLayout frameLayout = getContainer();
                if (frameLayout != null && frameLayout.getContext() instanceof BaseActivity) {
                    // Both callbacks only return Unit, so nothing extra runs after leaving.
                    RoomUtils.leaveRoom((BaseActivity) frameLayout.getContext(), () -> kotlin.Unit.INSTANCE, () -> kotlin.Unit.INSTANCE);
                }
            }
        };
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            // android.R.id.content is the frame that holds the activity's content. On any
            // exception this returns null, and attach and detach then do nothing.
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
