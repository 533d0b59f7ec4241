// Stands in for BRVAH 2.x's BaseQuickAdapter (com.chad.library), written from the app's callers:
// a RecyclerView adapter over a list whose subclasses fill rows in convert(holder, item), with
// item and child clicks, an empty view shown while the list is empty, and load-more through a
// footer that calls RequestLoadMoreListener when the list is scrolled to its end, and header
// views stacked in one row above the items.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lays rows out as one header row, then the data rows, then a load-more footer, or as the empty
 * view alone. Unlike BRVAH, this stub has no item long-click listener and no load-end view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int LOADING_VIEW = -0x222;
    public static final int EMPTY_VIEW = -0x555;
    public static final int HEADER_VIEW = -0x111;

    private static final int LOAD_MORE_IDLE = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_FAIL = 2;
    private static final int LOAD_MORE_END = 3;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface SpanSizeLookup {
        /** position: the data position. */
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnItemChildLongClickListener onItemChildLongClickListener;
    private RequestLoadMoreListener requestLoadMoreListener;
    private boolean loadMoreEnable;
    private int loadMoreStatus = LOAD_MORE_IDLE;
    private FrameLayout loadMoreView;
    private ProgressBar loadMoreProgress;
    private ImageView loadMoreRetry;
    private FrameLayout emptyLayout;
    private View emptyView;
    private boolean useEmpty = true;
    private LinearLayout headerLayout;
    private SpanSizeLookup spanSizeLookup;
    private RecyclerView recyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** All header views share one row, so this is 1 while any header is added, else 0. */
    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() == 0) return;
        headerLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        if (requestLoadMoreListener != null) {
            loadMoreEnable = true;
            loadMoreStatus = LOAD_MORE_IDLE;
        }
        notifyDataSetChanged();
    }

    public void replaceData(Collection<? extends T> data) {
        if (data != mData) {
            List<T> copy = new ArrayList<>(data);
            mData.clear();
            mData.addAll(copy);
        }
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void addData(int position, Collection<? extends T> newData) {
        mData.addAll(position, newData);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) return;
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position + getHeaderLayoutCount());
            notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size() - position);
        }
    }

    public void refreshNotifyItemChanged(int position) {
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return onItemChildLongClickListener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        onItemChildLongClickListener = listener;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    // ----- empty view

    public View getEmptyView() {
        return emptyView;
    }

    /** Shown in place of the rows while the list is empty. */
    public void setEmptyView(View emptyView) {
        boolean wasShown = emptyIsShown();
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        ViewParent parent = emptyView.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(emptyView);
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        if (params != null) {
            emptyLayout.getLayoutParams().width = params.width;
            emptyLayout.getLayoutParams().height = params.height;
        }
        emptyLayout.addView(emptyView);
        this.emptyView = emptyView;
        if (wasShown || emptyIsShown()) notifyDataSetChanged();
    }

    /** Whether the empty view may show while the list is empty (on by default). */
    public void isUseEmpty(boolean useEmpty) {
        boolean wasShown = emptyIsShown();
        this.useEmpty = useEmpty;
        if (wasShown != emptyIsShown()) notifyDataSetChanged();
    }

    private boolean emptyIsShown() {
        return useEmpty && emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    // ----- load more

    /** Turns load-more on: listener is called when the list (recyclerView) is scrolled to the end of the rows. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // The recyclerView argument is ignored in this stub, which takes its list only from
        // onAttachedToRecyclerView; BRVAH keeps the passed list when it has none yet.
        requestLoadMoreListener = listener;
        loadMoreEnable = true;
        loadMoreStatus = LOAD_MORE_IDLE;
    }

    public void setEnableLoadMore(boolean enable) {
        boolean wasShown = loadMoreIsShown();
        loadMoreEnable = enable;
        if (enable && loadMoreStatus != LOAD_MORE_END) loadMoreStatus = LOAD_MORE_IDLE; // an ended load stays ended
        if (wasShown != loadMoreIsShown()) notifyDataSetChanged();
    }

    /** The page came in: more can be loaded. */
    public void loadMoreComplete() {
        loadMoreStatus = LOAD_MORE_IDLE;
        showLoadMoreStatus();
    }

    /** No more to load; the footer goes. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more to load; the footer goes whether gone or not (this footer has no end note to show). */
    public void loadMoreEnd(boolean gone) {
        // With gone false, BRVAH keeps the footer row and shows its load-end note there; this stub
        // removes the footer either way, so getItemCount drops by one.
        boolean wasShown = loadMoreIsShown();
        loadMoreStatus = LOAD_MORE_END;
        if (wasShown) notifyDataSetChanged();
    }

    /** The page failed: the footer shows a retry button. */
    public void loadMoreFail() {
        loadMoreStatus = LOAD_MORE_FAIL;
        showLoadMoreStatus();
    }

    private boolean loadMoreIsShown() {
        return requestLoadMoreListener != null && loadMoreEnable && loadMoreStatus != LOAD_MORE_END && !mData.isEmpty();
    }

    private void showLoadMoreStatus() {
        if (loadMoreView == null) return;
        loadMoreProgress.setVisibility(loadMoreStatus == LOAD_MORE_FAIL ? View.GONE : View.VISIBLE);
        loadMoreRetry.setVisibility(loadMoreStatus == LOAD_MORE_FAIL ? View.VISIBLE : View.GONE);
    }

    private View getLoadMoreView(Context context) {
        if (loadMoreView == null) {
            int size = (int) (30 * context.getResources().getDisplayMetrics().density);
            loadMoreView = new FrameLayout(context);
            loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size * 2));
            loadMoreProgress = new ProgressBar(context);
            loadMoreView.addView(loadMoreProgress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            loadMoreRetry = new ImageView(context);
            loadMoreRetry.setImageResource(android.R.drawable.ic_popup_sync);
            loadMoreRetry.setOnClickListener(v -> requestLoadMore());
            loadMoreView.addView(loadMoreRetry, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        ViewParent parent = loadMoreView.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(loadMoreView);
        return loadMoreView;
    }

    private void requestLoadMore() {
        if (requestLoadMoreListener == null) return;
        loadMoreStatus = LOAD_MORE_LOADING;
        showLoadMoreStatus();
        requestLoadMoreListener.onLoadMoreRequested();
    }

    // ----- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (emptyIsShown()) return 1;
        return getHeaderLayoutCount() + mData.size() + (loadMoreIsShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (emptyIsShown()) return EMPTY_VIEW;
        if (position < getHeaderLayoutCount()) return HEADER_VIEW;
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition < mData.size()) return getDefItemViewType(dataPosition);
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) {
            ViewParent old = emptyLayout.getParent();
            if (old instanceof ViewGroup) ((ViewGroup) old).removeView(emptyLayout);
            return (K) new BaseViewHolder(emptyLayout);
        }
        if (viewType == LOADING_VIEW) return (K) new BaseViewHolder(getLoadMoreView(mContext));
        if (viewType == HEADER_VIEW) {
            ViewParent old = headerLayout.getParent();
            if (old instanceof ViewGroup) ((ViewGroup) old).removeView(headerLayout);
            return (K) new BaseViewHolder(headerLayout);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW || viewType == HEADER_VIEW) return;
        if (viewType == LOADING_VIEW) {
            showLoadMoreStatus();
            if (loadMoreStatus == LOAD_MORE_IDLE && recyclerView != null) {
                loadMoreStatus = LOAD_MORE_LOADING;
                recyclerView.post(() -> {
                    if (loadMoreStatus == LOAD_MORE_LOADING && requestLoadMoreListener != null) {
                        requestLoadMoreListener.onLoadMoreRequested();
                    }
                });
            }
            return;
        }
        holder.adapter = this;
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int clicked = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && clicked >= 0 && clicked < mData.size()) {
                    onItemClickListener.onItemClick(this, v, clicked);
                }
            });
        }
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        mContext = recyclerView.getContext();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == EMPTY_VIEW || type == LOADING_VIEW || type == HEADER_VIEW) return grid.getSpanCount();
                    if (spanSizeLookup == null) return 1;
                    return spanSizeLookup.getSpanSize(grid, position - getHeaderLayoutCount());
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) this.recyclerView = null;
    }
}
