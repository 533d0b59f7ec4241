package com.zalrorel.winkchat.view.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils;

import java.lang.ref.WeakReference;

/**
 * The one floating room view that follows the user from screen to screen while a room is joined:
 * add() makes it, attach/detach move it into and out of an activity's content, remove() drops it.
 * A tap on the avatar goes back to the room; a tap on the close icon asks to leave it.
 */
public class FloatingView implements IFloatingView {

    /** Last position of the view, kept by FloatingMagnetView; below 0 means not moved yet. */
    public static float floating_view_x = -1;
    public static float floating_view_y = -1;

    private static volatile FloatingView instance;

    private FloatingMagnetView mEnFloatingView;
    private WeakReference<FrameLayout> mContainer;
    private WeakReference<Activity> mActivity;
    private ViewGroup.LayoutParams mLayoutParams = getParams();
    private ViewListener mViewListener;
    private ChatRoomBean mChatRoomBean;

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
        mActivity = new WeakReference<>(activity);
        attach(getActivityRoot(activity));
        return this;
    }

    @Override
    public FloatingView attach(FrameLayout container) {
        if (container == null || mEnFloatingView == null) {
            mContainer = new WeakReference<>(container);
            return this;
        }
        if (mEnFloatingView.getParent() == container) {
            return this;
        }
        if (mEnFloatingView.getParent() != null) {
            ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
        }
        mContainer = new WeakReference<>(container);
        container.addView(mEnFloatingView);
        restorePosition();
        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        if (mActivity != null && mActivity.get() == activity) {
            mActivity = null;
        }
        detach(getActivityRoot(activity));
        return this;
    }

    @Override
    public FloatingView detach(FrameLayout container) {
        if (mEnFloatingView != null && container != null && mEnFloatingView.getParent() == container) {
            container.removeView(mEnFloatingView);
        }
        if (getContainer() == container) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    @Override
    public FloatingView add() {
        synchronized (this) {
            if (mEnFloatingView != null) {
                return this;
            }
            FloatingMagnetView view = new FloatingMagnetView(SampleApplicationLike.getApp());
            view.setLayoutParams(mLayoutParams);
            view.setViewListener(mViewListener != null ? mViewListener : new RoomViewListener());
            if (mChatRoomBean != null) {
                view.setData(mChatRoomBean);
            }
            mEnFloatingView = view;
            FrameLayout container = getContainer();
            if (container != null) {
                container.addView(view);
                restorePosition();
            }
        }
        return this;
    }

    @Override
    public FloatingView remove() {
        synchronized (this) {
            if (mEnFloatingView == null) {
                return this;
            }
            if (mEnFloatingView.getParent() != null) {
                ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
            }
            mEnFloatingView = null;
            mChatRoomBean = null;
        }
        return this;
    }

    /** Makes the view afresh for this room, back at its starting place. */
    public FloatingView reset(ChatRoomBean chatRoomBean) {
        remove();
        floating_view_x = -1;
        floating_view_y = -1;
        mChatRoomBean = chatRoomBean;
        add();
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView listener(ViewListener listener) {
        mViewListener = listener;
        if (mEnFloatingView != null) {
            mEnFloatingView.setViewListener(listener);
        }
        return this;
    }

    @Override
    public FloatingView setData(ChatRoomBean chatRoomBean) {
        mChatRoomBean = chatRoomBean;
        if (mEnFloatingView != null && chatRoomBean != null) {
            mEnFloatingView.setData(chatRoomBean);
        }
        return this;
    }

    private void restorePosition() {
        if (mEnFloatingView != null && floating_view_x >= 0 && floating_view_y >= 0) {
            mEnFloatingView.setX(floating_view_x);
            mEnFloatingView.setY(floating_view_y);
        }
    }

    private FrameLayout getContainer() {
        return mContainer == null ? null : mContainer.get();
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private ViewGroup.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.setMargins(FloatingMagnetView.MARGIN_EDGE, 0, 0,
                ScreenUtil.dip2px(SampleApplicationLike.getApp(), 120));
        return params;
    }

    /** Taps on the view act on the room of the activity that shows it. */
    private class RoomViewListener implements ViewListener {

        @Override
        public void onClickAvatar() {
            BaseActivity activity = currentActivity();
            if (activity != null && mChatRoomBean != null) {
                RoomUtils.enterRoom(activity, mChatRoomBean, "");
            }
        }

        @Override
        public void onClickClose() {
            BaseActivity activity = currentActivity();
            if (activity != null) {
                RoomUtils.leaveRoom(activity, () -> kotlin.Unit.INSTANCE, () -> kotlin.Unit.INSTANCE);
            }
        }

        private BaseActivity currentActivity() {
            Activity activity = mActivity == null ? null : mActivity.get();
            return activity instanceof BaseActivity ? (BaseActivity) activity : null;
        }
    }
}
