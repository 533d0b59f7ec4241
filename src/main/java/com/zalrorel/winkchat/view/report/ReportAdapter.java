/*
 * Lists report reasons and tracks a single selection in reportId, where -1 means none. Ids 8 and
 * 16 behave as links: they show an arrow icon, notify the callback and still become reportId.
 * Tapping any other reason toggles it on or off. Every tap redraws the whole list, so only the
 * current selection shows as selected.
 */
package com.zalrorel.winkchat.view.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    private Context context;
    private List<Config.result.ReportReasonBean> data;
    /**
     * Id of the chosen reason, read by ReportActivity.submit; -1 means no choice.
     */
    private int reportId = -1;

    /**
     * When this is null, a tap on a link reason only updates reportId.
     */
    OnItemClickCallBack onItemClickCallBack = null;


    interface OnItemClickCallBack {
        void onItemClick(Config.result.ReportReasonBean bean);
    }


    public ReportAdapter(Context context, List<Config.result.ReportReasonBean> data) {
        this.context = context;
        this.data = data;
    }

    public int getReportId() {
        return reportId;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView desc;
        public ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            desc = itemView.findViewById(R.id.desc);
            selected = itemView.findViewById(R.id.selected);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.report_content_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReportAdapter.ViewHolder holder, int position) {
        Config.result.ReportReasonBean bean = data.get(position);
        holder.desc.setText(bean.getTitle());
        // Link reasons get the arrow icon and never show a selected state.
        if (bean.getId() == 8 || bean.getId() == 16) {
            holder.selected.setImageResource(R.mipmap.icon_more_small);
        } else {
            holder.selected.setImageResource(R.drawable.report_item_selected);
            // The selected state switches the drawable for the row matching reportId.
            holder.selected.setSelected(bean.getId() == reportId);
        }

        // The listener is reattached on each bind, so a recycled holder always acts on its current
        // bean.
        holder.itemView.setOnClickListener(v -> {
            if (bean.getId() == 8 || bean.getId() == 16) {//8 other 16其他财经作弊内容
                if (onItemClickCallBack != null) {
                    onItemClickCallBack.onItemClick(bean);
                }
                // reportId becomes 8 or 16 even though that row shows no selection, and every
                // other row then shows as deselected.
                reportId = bean.getId();
            } else {
                // Example: with reportId 5, tapping 5 gives -1 and tapping 7 gives 7.
                if (reportId == bean.getId()) {
                    reportId = -1;
                } else {
                    reportId = bean.getId();
                }
            }
            // A full refresh lets the previously selected row redraw as unselected.
            notifyDataSetChanged();

        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickCallBack(OnItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }
}
