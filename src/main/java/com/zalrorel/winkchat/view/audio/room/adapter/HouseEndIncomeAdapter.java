/*
 * Binds a list of Donation entries to RecyclerView rows through the LtAdapter base, and each row
 * shows the donor's avatar, name and diamond amount. The list passed to the constructor is held by
 * reference. A null list is replaced by an empty one, so the item count is 0 and no call fails on
 * null.
 */
package com.zalrorel.winkchat.view.audio.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.audio.room.model.Donation;
import com.lt.ltviewsx.lt_recyclerview.LtAdapter;

import java.util.ArrayList;
import java.util.List;

public class HouseEndIncomeAdapter extends LtAdapter<HouseEndIncomeAdapter.ViewHolder> {
    private Context context;
    private List<Donation> datas;

    public HouseEndIncomeAdapter(Context context, List<Donation> list) {
        super(null);
        this.context = context;
        datas = list;
        if (datas == null) {
            datas = new ArrayList<>();
        }
    }

    @Override
    public ViewHolder onLtCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated against the parent but not attached to it, because RecyclerView
        // attaches them itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_house_end_item, parent, false));
    }

    @Override
    public int getLtItemCount() {
        return datas.size();
    }

    @Override
    public void onLtBindViewHolder(@NonNull ViewHolder holder, int position) {
        Donation info = datas.get(position);
        // Reads info.user.photo.small_url, so each Donation must carry a user with a photo.
        ViewExtendFunKt.loadUrlNew(holder.avatar, info.user.photo.small_url, true, "true");
        holder.name.setText(info.user.name);
        // Balance_Diamond is a format pattern, and the donation's diamond value fills its
        // placeholder.
        holder.profit.setText(String.format(context.getString(R.string.Balance_Diamond), info.diamond));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView name, profit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(com.cuechat.voice.group.R.id.avatar);
            name = itemView.findViewById(com.cuechat.voice.group.R.id.name);
            profit = itemView.findViewById(R.id.profit);
        }
    }
}
