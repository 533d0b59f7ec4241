// Part of the stand-in for LtViews' BaseAdapterOneType (com.lt.ltviewsx), written from the app's
// callers. It is Java so that the app's overrides see Java signatures: setData may take the item
// as T or T?, and onCreateViewHolder may be overridden with a nullable return.
package com.lt.ltviewsx.lt_recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AdapterOneTypeBase<T> extends RecyclerView.Adapter<BaseLtViewHolder> {
    private final List<T> list;
    private final int layoutId;

    public AdapterOneTypeBase(List<T> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void setData(ViewFind viewFind, T bean, int position, BaseLtViewHolder holder);

    public List<T> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Nullable
    @Override
    public BaseLtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseLtViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseLtViewHolder holder, int position) {
        setData(holder.getViewFind(), list.get(position), position, holder);
    }
}
