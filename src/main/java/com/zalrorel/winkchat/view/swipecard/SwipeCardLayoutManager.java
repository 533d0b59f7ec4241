/*
 * Stacks cards centred on top of each other. Each layout pass scraps all children, then lays out
 * at most the last three adapter positions, each centred and shrunk a little more the further it
 * is from the last position. The last position is added last, so it is drawn on top at full size.
 */
package com.zalrorel.winkchat.view.swipecard;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeCardLayoutManager extends RecyclerView.LayoutManager {

    public static int MAX_SHOW_COUNT = 4;
    public static float SCALE_GAP = 0.05f;
    // 底部Item位置
    public int bottomPosition;

    Context context;


    public SwipeCardLayoutManager(Context context) {

    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT);
    }

    /**
     * 此处主要用来放置卡片布局
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        // 将卡片全部从界面Detach并放入到scrap缓存中，准备进行排版
        detachAndScrapAttachedViews(recycler);

        // The first laid-out position is itemCount - 3: with 10 items that is 7, so positions 7, 8
        // and 9 are shown; with 2 items it is 0, and both are shown.
        final int itemCount = getItemCount();
        // 只摆放最上面的3张卡片
        if (itemCount < 3) {
            bottomPosition = 0;
        } else {
            bottomPosition = itemCount - 3;
        }
        for (int position = bottomPosition; position < itemCount; position++) {
            // 逐个获取子卡片
            View child = recycler.getViewForPosition(position);

            // Each step below the last position shrinks a card by 0.03, so with 10 items position
            // 9 gets 1.0, position 8 gets 0.97 and position 7 gets 0.94.
            float scale = 1 - (itemCount - 1 - position) * 0.03f;
            child.setScaleX(scale);
            child.setScaleY(scale);

            // 将当前布局添加到RecyclerView中
            addView(child);
            // 将子卡片布局进行测量和布局
            measureChildWithMargins(child, 0, 0);
            // Half the free space on each axis centres the card: a 900 px child in a 1080 px wide
            // view leaves 180, so left is 90.
            final int widthSpace = getWidth() - getDecoratedMeasuredWidth(child);
            final int heightSpace = getHeight() - getDecoratedMeasuredHeight(child);
            // 摆放卡片位置，居中显示
            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);

            //距离左侧
            int left = widthSpace / 2;
            //距离顶部
            int top = heightSpace / 2;

            layoutDecorated(child, left, top, left + childWidth,
                    top + childHeight);
            bottomPosition = position;
        }
    }
}
