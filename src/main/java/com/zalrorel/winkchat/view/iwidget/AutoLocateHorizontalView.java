/*
 * The constructor wires up a horizontal LinearLayoutManager, a LinearSnapHelper and two listeners.
 * After each setAdapter, the first layout measures one item, pads both sides so any item can rest
 * in the middle, and selects initPos. Each time scrolling stops, the child nearest the middle is
 * selected. select redraws the old and new items through the adapter, then calls the listener, and
 * does nothing for an unchanged position.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip whose items stop in the middle: the item in the centre is the selected one.
 * The adapter implements IAutoLocateHorizontalView to draw selected and unselected items; the
 * listener hears each new selected position, whether the user scrolled or moveToPosition did.
 */
public class AutoLocateHorizontalView extends RecyclerView {

    /**
     * Optional. Without it, the listener still hears selections, but items are never redrawn, and
     * the width comes from the first child.
     */
    public interface IAutoLocateHorizontalView {
        /** A view of one item, used to learn the item width. */
        View getItemView();

        /** Draws the item at pos as selected or not; itemWidth is the width of one item. */
        void onViewSelected(boolean selected, int pos, RecyclerView.ViewHolder holder, int itemWidth);
    }

    public interface OnSelectedPositionChangedListener {
        void selectedPositionChanged(int pos);
    }

    private final LinearLayoutManager layoutManager;
    /**
     * Clamped into the adapter's range at first layout, so out-of-range values select the first or
     * last item.
     */
    private int initPos = 0;
    /**
     * Holds -1 until the first select. setAdapter resets it, so the new adapter's first selection
     * always counts as a change.
     */
    private int selectPos = -1;
    private int itemWidth = 0;
    private boolean firstLayout = true;
    private OnSelectedPositionChangedListener listener;

    public AutoLocateHorizontalView(@NonNull Context context) {
        this(context, null);
    }

    public AutoLocateHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLocateHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // Without this, the centring padding set in onLayout would clip the first and last items
        // instead of letting them scroll into it.
        setClipToPadding(false);
        // The snap helper makes each scroll settle with an item in the middle. The idle callback
        // below then reads that item.
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    select(centerPosition());
                }
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                ViewHolder holder = getChildViewHolder(view);
                int pos = holder.getAdapterPosition();
                // Newly attached or rebound views are drawn here, because select reaches only the
                // holders on screen at that moment.
                if (pos != NO_POSITION && getAdapter() instanceof IAutoLocateHorizontalView) {
                    ((IAutoLocateHorizontalView) getAdapter()).onViewSelected(pos == selectPos, pos, holder, itemWidth);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /** The position selected when the adapter is first laid out. */
    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // Makes the next onLayout redo the width and padding and select initPos again for the new
        // adapter.
        firstLayout = true;
        selectPos = -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Adapter adapter = getAdapter();
        if (!firstLayout || adapter == null || adapter.getItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        firstLayout = false;
        View itemView = adapter instanceof IAutoLocateHorizontalView ? ((IAutoLocateHorizontalView) adapter).getItemView() : null;
        // Falls back to the first child's width when the adapter gives no view or a view not yet
        // measured.
        itemWidth = itemView != null && itemView.getWidth() > 0 ? itemView.getWidth() : getChildAt(0).getWidth();
        // Padding of half the free width lets the first and the last item reach the centre.
        int padding = Math.max(0, (getWidth() - itemWidth) / 2);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        // For example, initPos 7 with 5 items becomes 4, and -2 becomes 0.
        int pos = Math.min(Math.max(initPos, 0), adapter.getItemCount() - 1);
        layoutManager.scrollToPositionWithOffset(pos, 0);
        // Posted because the scroll only takes effect on the next layout pass. Selecting now could
        // find no holder for pos.
        post(() -> select(pos));
    }

    /** Scrolls the item at pos to the centre; it becomes the selected item when the scroll stops. */
    public void moveToPosition(int pos) {
        Adapter adapter = getAdapter();
        if (adapter == null || pos < 0 || pos >= adapter.getItemCount()) {
            return;
        }
        View view = layoutManager.findViewByPosition(pos);
        if (view != null) {
            // The left padding equals the centring padding, so an item whose left edge is at the
            // padding is centred. For example, padding 150 and left 390 give dx 240.
            int dx = view.getLeft() - getPaddingLeft();
            if (dx == 0) {
                select(pos);
            } else {
                smoothScrollBy(dx, 0);
            }
        } else {
            layoutManager.scrollToPositionWithOffset(pos, 0);
            post(() -> select(pos));
        }
    }

    private int centerPosition() {
        int center = getWidth() / 2;
        int best = NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Compares each child's midpoint with the view's midpoint. On a tie the earlier child
            // wins, because only a strictly smaller distance replaces best.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }

    private void select(int pos) {
        if (pos == NO_POSITION || pos == selectPos) {
            return;
        }
        int oldPos = selectPos;
        selectPos = pos;
        if (getAdapter() instanceof IAutoLocateHorizontalView) {
            IAutoLocateHorizontalView adapter = (IAutoLocateHorizontalView) getAdapter();
            // The old holder may already be off screen. Then it is skipped, and the attach
            // listener draws it unselected when it returns.
            ViewHolder oldHolder = oldPos == -1 ? null : findViewHolderForAdapterPosition(oldPos);
            if (oldHolder != null) {
                adapter.onViewSelected(false, oldPos, oldHolder, itemWidth);
            }
            ViewHolder holder = findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                adapter.onViewSelected(true, pos, holder, itemWidth);
            }
        }
        if (listener != null) {
            listener.selectedPositionChanged(pos);
        }
    }
}
