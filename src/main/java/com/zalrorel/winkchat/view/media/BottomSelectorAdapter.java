/*
 * Supplies one text row per string in the list to a RecyclerView and reports taps by position
 * through an optional ItemClick listener. It also serves AutoLocateHorizontalView, which asks for
 * an item view through getItemView and is told of selection changes through onViewSelected.
 */
package com.zalrorel.winkchat.view.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;

import java.util.List;

public class BottomSelectorAdapter extends RecyclerView.Adapter<BottomSelectorAdapter.ViewHolder>
        implements AutoLocateHorizontalView.IAutoLocateHorizontalView {

    private ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    private Context context;
    private List<String> titles;
    /**
     * Holds the view from the most recent onCreateViewHolder call, so getItemView returns
     * whichever row was inflated last, or null before any row is created.
     */
    private View itemView;

    public BottomSelectorAdapter(Context context, List<String> list) {
        this.context = context;
        this.titles = list;
    }

    @Override
    public BottomSelectorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.camera_bottom_selector_item, parent, false);
        BottomSelectorAdapter.ViewHolder holder = new BottomSelectorAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(BottomSelectorAdapter.ViewHolder holder, int position) {
        holder.content.setText(titles.get(position));
        // The position captured here is the one at bind time, and itemClick is read when the tap
        // happens, so a listener set after binding is still used.
        holder.itemView.setOnClickListener(view -> {
            if (itemClick != null) {
                itemClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onViewSelected(boolean selected, int pos, RecyclerView.ViewHolder holder, int status) {

    }

    @Override
    public View getItemView() {
        return itemView;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(com.cuechat.voice.group.R.id.tv);
        }
    }

    public interface ItemClick {
        void onClick(int pos);
    }
}
