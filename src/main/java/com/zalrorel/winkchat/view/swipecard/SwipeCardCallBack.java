/*
 * Handles swipe-card gestures for a RecyclerView of User cards, which can be thrown up, down, left
 * or right but not dragged. While a finger moves a card, onChildDraw tilts and shrinks it in
 * proportion to the horizontal offset and asks the holder to show an icon for the direction. When
 * the finger lifts, those effects are reset. Once ItemTouchHelper decides a card has been swiped
 * out, onSwiped hands the last entry of the shared User list and the holder's active number to
 * SwipeChangeListener.
 */
package com.zalrorel.winkchat.view.swipecard;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.view.swipecard.MeetAdapter.UniversalViewHolder;

import java.util.List;

/**
 * 自定义CallBack
 */
public class SwipeCardCallBack extends ItemTouchHelper.SimpleCallback {

    private MeetAdapter adapter;
    private List<User> listEntities;
    private SwipeChangeListener swipeChangeListener;

    /**
     * The drag flags are 0, so no drag direction is enabled, while all four swipe directions are.
     */
    public SwipeCardCallBack(List<User> listEntities, MeetAdapter meetAdapter, RecyclerView recyclerView,
            SwipeChangeListener swipeChangeListener) {
        //设置支持的方向,上下左右均可滑动
        super(0, ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT);
        this.listEntities = listEntities;
        this.adapter = meetAdapter;
        this.swipeChangeListener = swipeChangeListener;
    }


    /**
     * 当用户拖动卡片进行滑动删除，或者松手后卡片未删除，卡片进行的移动，旋转动画将在此方法执行，
     * ItemTouchUIUtil.Callback 中也会进行一系列简单的常用动画处理
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
            float dY, int actionState, boolean isCurrentlyActive) {
        // The superclass call applies ItemTouchHelper's default translation by dX and dY, and the
        // rotation and scale below are set on top of it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // ratio maps the horizontal offset onto -1..1, with 720 px as the full range. For example,
        // dX = 360 gives 0.5, a tilt of 22.5 * 0.5 = 11.25 degrees and a scale of 1 - 0.5 / 4 =
        // 0.875. Larger offsets are clamped, so the card never tilts past 22.5 degrees or shrinks
        // below 0.75.
        float ratio = Math.max(-1, Math.min(dX / 720.0F, 1));
        UniversalViewHolder holder = (UniversalViewHolder) viewHolder;
        holder.itemView.setRotation(22.5f * ratio);

        float scale = 1 - Math.abs(ratio) / 4;
        holder.itemView.setScaleX(scale);
        holder.itemView.setScaleY(scale);

        // Icon strength reaches its maximum sooner, at 200 px: dX = -100 gives 0.5, and anything
        // from 200 px up gives 1.
        float abs = Math.abs(dX) / 200;
        if (abs > 1) {
            abs = 1;
        }

        // The icon is chosen only by the sign of dX: 2 for right, 1 for left, and 0 when there is
        // no horizontal offset, even during a purely vertical swipe.
        if (isCurrentlyActive) {
            if (dX > 0) {
                holder.showIcon(2, abs);
            } else if (dX < 0) {
                holder.showIcon(1, abs);
            } else {
                holder.showIcon(0, abs);
            }
        } else {
            // Once the finger is off, tilt, scale and icon are reset at once, even while the card
            // is still animating back or out.
            holder.itemView.setRotation(0);
            holder.showIcon(-1);
            holder.itemView.setScaleX(1);
            holder.itemView.setScaleY(1);
        }

    }

    /**
     * This and the overrides down to getSwipeVelocityThreshold only delegate to the
     * ItemTouchHelper.Callback defaults.
     */
    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx,
            float animateDy) {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
            int totalSize, long msSinceStartScroll) {
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize,
                msSinceStartScroll);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return super.canDropOver(recyclerView, current, target);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return super.isItemViewSwipeEnabled();
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return super.getSwipeEscapeVelocity(defaultValue);
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return super.getSwipeVelocityThreshold(defaultValue);
    }

    /**
     * 拖动移动的临界比例
     */
    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // A fixed 0.2 replaces the default, so a holder counts as moved once it has been dragged a
        // fifth of its size.
        return 0.2F;
    }

    /**
     * Returning true reports the move as done without changing the list or the adapter.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder target) {
        //不处理上下拖动时交换item的逻辑
        return true;
    }


    /**
     * 创建一个接口用于UI更新
     */
    public interface SwipeChangeListener {
        /**
         * activeNum is read from the swiped holder at swipe time and passed on unchanged.
         */
        void onMoveOut(User user, UniversalViewHolder holder, int activeNum);
    }

    /**
     * 当用户松手或者确定滑动方向后，将会触发此方法
     */
    @Override
    public void onSwiped(ViewHolder viewHolder, int swipeDirection) {
        //处理ui数据显示逻辑
        UniversalViewHolder holder = (UniversalViewHolder) viewHolder;
        // The reported user is always the last list entry, not the holder's position. This matches
        // SwipeCardLayoutManager, which adds the last position last so that it is drawn on top.
        // The list must not be empty here, or get throws.
        int activeNum = holder.getActiveNum();
        swipeChangeListener.onMoveOut(listEntities.get(listEntities.size() - 1), holder, activeNum);
    }

}
