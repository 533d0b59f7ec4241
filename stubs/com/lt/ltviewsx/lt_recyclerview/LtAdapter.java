// Stands in for LtViews' LtAdapter (com.lt.ltviewsx), written from the app's callers: a
// RecyclerView adapter whose subclasses bind only their own rows (the onLt* methods), with head
// views in front, an optional bottom refresh (load-more) view behind, item clicks and empty-list
// listeners. LTRecyclerView drives the load-more view through it.
package com.lt.ltviewsx.lt_recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lt.ltviewsx.lt_listener.OnNoItemListener;
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class LtAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** setRefresh(int) states of the bottom refresh view. */
    public static final int BOTTOM_STATE_CAN_LOAD = 0;
    public static final int BOTTOM_STATE_LOADING = 1;
    public static final int BOTTOM_STATE_NO_MORE = 2;

    private static final int TYPE_BOTTOM = Integer.MIN_VALUE;
    private static final int TYPE_HEAD_START = Integer.MIN_VALUE + 1;

    private final List<View> headList = new ArrayList<>();
    private final Map<View, Integer> headTypes = new IdentityHashMap<>();
    private int nextHeadType = TYPE_HEAD_START;
    private final View bottomRefreshView;
    int bottomState = BOTTOM_STATE_CAN_LOAD;
    /** Set by LTRecyclerView: runs (posted) when the bottom refresh view comes into the list. */
    Runnable onBottomRefresh;
    private boolean headsIsItem = true;
    private boolean tailsIsItem = true;
    private OnRvItemClickListener onRvItemClickListener;
    private OnNoItemListener onNoItemListener;
    private final List<OnNoItemListener> onNoItemListeners = new ArrayList<>();
    private Boolean lastNoItem;
    private RecyclerView attachedRecyclerView;

    /** The bottom refresh view is LtRecyclerViewManager's default one. */
    public LtAdapter() {
        this(LtRecyclerViewManager.INSTANCE.getDefaultBottomRefreshView());
    }

    /** bottomRefreshView: shown behind the rows while more can be loaded; null for none. */
    public LtAdapter(View bottomRefreshView) {
        this.bottomRefreshView = bottomRefreshView;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                checkNoItem();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                checkNoItem();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                checkNoItem();
            }
        });
    }

    public abstract VH onLtCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onLtBindViewHolder(VH holder, int position);

    public abstract int getLtItemCount();

    public int getLtItemViewType(int position) {
        return 0;
    }

    public List<View> getHeadList() {
        return headList;
    }

    public View getBottomRefreshView() {
        return bottomRefreshView;
    }

    public LtAdapter<VH> addHeadView(View view) {
        if (!headList.contains(view)) {
            headList.add(view);
            headTypes.put(view, nextHeadType++);
            notifyDataSetChanged();
        }
        return this;
    }

    public void removeHeadView(View view) {
        if (headList.remove(view)) {
            headTypes.remove(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeadView(int index) {
        if (index >= 0 && index < headList.size()) {
            removeHeadView(headList.get(index));
        }
    }

    /** Whether head views count as items when deciding if the list is empty. */
    public boolean getHeadsIsItem() {
        return headsIsItem;
    }

    public boolean isHeadsIsItem() {
        return headsIsItem;
    }

    public void setHeadsIsItem(boolean headsIsItem) {
        this.headsIsItem = headsIsItem;
        checkNoItem();
    }

    /** Whether the shown bottom refresh view counts as an item when deciding if the list is empty. */
    public void setTailsIsItem(boolean tailsIsItem) {
        this.tailsIsItem = tailsIsItem;
        checkNoItem();
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        onRvItemClickListener = listener;
        notifyDataSetChanged();
    }

    /** The main empty-list listener (LTRecyclerView sets one that shows its no-item view). */
    public void setOnNoItemListener(OnNoItemListener listener) {
        onNoItemListener = listener;
        lastNoItem = null;
        if (attachedRecyclerView != null) checkNoItem();
    }

    public void addOnNoItemListener(OnNoItemListener listener) {
        onNoItemListeners.add(listener);
        lastNoItem = null;
        if (attachedRecyclerView != null) checkNoItem();
    }

    /** true: more can be loaded through the bottom refresh view; false: no more. */
    public void setRefresh(boolean canLoadMore) {
        setRefresh(canLoadMore ? BOTTOM_STATE_CAN_LOAD : BOTTOM_STATE_NO_MORE);
    }

    /** One of BOTTOM_STATE_CAN_LOAD, BOTTOM_STATE_LOADING, BOTTOM_STATE_NO_MORE. */
    public void setRefresh(int state) {
        boolean wasShown = bottomIsShown();
        bottomState = state;
        if (wasShown != bottomIsShown()) notifyDataSetChanged();
    }

    /** Shown behind the rows while more can be loaded, in an LTRecyclerView (which loads it). */
    boolean bottomIsShown() {
        return bottomRefreshView != null && onBottomRefresh != null && bottomState != BOTTOM_STATE_NO_MORE
                && getLtItemCount() > 0;
    }

    private void checkNoItem() {
        int count = getLtItemCount();
        if (headsIsItem) count += headList.size();
        if (tailsIsItem && bottomIsShown()) count++;
        boolean noItem = count == 0;
        if (lastNoItem != null && lastNoItem == noItem) return;
        lastNoItem = noItem;
        List<OnNoItemListener> listeners = new ArrayList<>();
        if (onNoItemListener != null) listeners.add(onNoItemListener);
        listeners.addAll(onNoItemListeners);
        for (OnNoItemListener listener : listeners) {
            if (noItem) listener.noItem();
            else listener.haveItem();
        }
    }

    private boolean isHeadOrBottom(int position) {
        return position < headList.size() || position >= headList.size() + getLtItemCount();
    }

    @Override
    public int getItemCount() {
        return headList.size() + getLtItemCount() + (bottomIsShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headList.size()) return headTypes.get(headList.get(position));
        int dataPosition = position - headList.size();
        if (dataPosition < getLtItemCount()) return getLtItemViewType(dataPosition);
        return TYPE_BOTTOM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BOTTOM) return (VH) new BaseLtViewHolder(prepareFixedView(bottomRefreshView));
        for (Map.Entry<View, Integer> entry : headTypes.entrySet()) {
            if (entry.getValue() == viewType) return (VH) new BaseLtViewHolder(prepareFixedView(entry.getKey()));
        }
        return onLtCreateViewHolder(parent, viewType);
    }

    private static View prepareFixedView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position < headList.size()) return;
        int dataPosition = position - headList.size();
        if (dataPosition >= getLtItemCount()) {
            if (bottomState == BOTTOM_STATE_CAN_LOAD && onBottomRefresh != null && attachedRecyclerView != null) {
                bottomState = BOTTOM_STATE_LOADING;
                attachedRecyclerView.post(onBottomRefresh);
            }
            return;
        }
        onLtBindViewHolder(holder, dataPosition);
        if (onRvItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int clicked = holder.getAdapterPosition() - headList.size();
                if (onRvItemClickListener != null && clicked >= 0 && clicked < getLtItemCount()) {
                    onRvItemClickListener.onItemClick(v, clicked);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedRecyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeadOrBottom(position)) return grid.getSpanCount();
                    return old == null ? 1 : old.getSpanSize(position);
                }
            });
        }
        lastNoItem = null;
        checkNoItem();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (attachedRecyclerView == recyclerView) attachedRecyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams && isHeadOrBottom(holder.getLayoutPosition())) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
}
