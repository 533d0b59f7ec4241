// Stands in for LtViews' BaseLtAdapterOneType (com.lt.ltviewsx), written from the app's callers:
// an LtAdapter over one list and one row layout; subclasses fill each row in setData.
package com.lt.ltviewsx.lt_recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseLtAdapterOneType<T> extends LtAdapter<BaseLtViewHolder> {
    private final List<T> list;
    private final int layoutId;

    /** The bottom refresh view is LtRecyclerViewManager's default one. */
    public BaseLtAdapterOneType(List<T> list, int layoutId) {
        super();
        this.list = list;
        this.layoutId = layoutId;
    }

    /** bottomRefreshView: shown behind the rows while more can be loaded; null for none. */
    public BaseLtAdapterOneType(List<T> list, int layoutId, View bottomRefreshView) {
        super(bottomRefreshView);
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void setData(ViewFind viewFind, T bean, int position, BaseLtViewHolder holder);

    public List<T> getList() {
        return list;
    }

    @Override
    public int getLtItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BaseLtViewHolder onLtCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseLtViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onLtBindViewHolder(BaseLtViewHolder holder, int position) {
        setData(holder.getViewFind(), list.get(position), position, holder);
    }
}
