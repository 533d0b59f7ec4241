/*
 * Feeds a two-column grid of moment cards: each card shows a video cover image, the poster's
 * country flag and a shortened name, and a tap on the cover reports the adapter position to the
 * supplied listener. Card size is fixed from the parent's width when a holder is created, while
 * binding clears and then refills the recycled views from the shared moments list. setMoments only
 * swaps that list, so callers must refresh the adapter themselves for the change to show.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.iwidget.RectShapeImageView;
import com.zalrorel.winkchat.view.iwidget.VipHeadView;
import com.lt.ltviewsx.lt_recyclerview.LtAdapter;

import java.util.List;

public class VodMainAdapter extends LtAdapter {

    /**
     * Backing list read by binding and counting; setMoments replaces the reference rather than
     * copying the contents.
     */
    private List<Moment.result> moments;
    private Context context;
    private final OnBindingItemClickListener clickListener;


    public void setMoments(List<Moment.result> moments) {
        this.moments = moments;
    }

    public VodMainAdapter(Context context, List<Moment.result> moments, final OnBindingItemClickListener clickListener) {
        this.context = context;
        this.moments = moments;
        this.clickListener = clickListener;
    }

    public VodMainAdapter(Context context, List<Moment.result> moments, final OnBindingItemClickListener clickListener,
            boolean ignored) {
        super(null);
        this.context = context;
        this.moments = moments;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onLtCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vod_main, parent, false);
        VodMainHolder holder = new VodMainHolder(view);
        // Each card takes half of the parent width less 16 pixels, using integer division: a 736
        // px parent gives 720 / 2 = 360 px wide and 360 * 230 / 175 = 473 px high.
        int spanWidth = parent.getWidth() - 16;
        float itemWidth = spanWidth / 2;
        ViewGroup.LayoutParams lp;
        lp = holder.itemView.getLayoutParams();
        lp.width = (int) itemWidth;
        // 按 175:230 的宽高比设置高度
        lp.height = (int) (itemWidth * 230 / 175);

        return holder;
    }

    @Override
    public void onLtBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VodMainHolder vodMainHolder = (VodMainHolder) holder;
        // A null list binds nothing and leaves the recycled views as they were.
        if (moments == null) return;

        if (vodMainHolder == null) return;

        // Clearing first keeps a recycled holder from showing the previous item's cover, flag or
        // name when this item lacks a video cover, a user or a country code.
        vodMainHolder.imageView.setImageDrawable(null);
        vodMainHolder.countryFlag.setImageDrawable(null);
        vodMainHolder.tv_name.setText("");

        if (moments.get(position).getVideo() != null) {
            if (moments.get(position).getVideo().getCover() != null) {
                ViewExtendFunKt.loadUrlNew(
                        vodMainHolder.imageView,
                        moments.get(position).getVideo().getCover().getBig_url());

            }
        }

        if (moments != null && moments.get(position).getUser() != null) {
            String cc = moments.get(position).getUser().getCc();

            // The flag is loaded only for a non-empty country code.
            if (cc != null && !"".equals(cc)) {
                ViewExtendFunKt.loadGq(vodMainHolder.countryFlag, cc, true);
            }
        }

        vodMainHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position reported is the one captured when this holder was bound.
                    clickListener.onClicked(view, position);
                }
            }
        });


        if (moments.get(position).getUser() != null)
            if (moments.get(position).getUser().getName() != null) {
                vodMainHolder.tv_name.setText(moments.get(position).getUser().getName(16));
            }
    }

    @Override
    public int getLtItemCount() {
        return moments.size();
    }

    /**
     * Holds the card's views, looked up once per inflated layout so that binding avoids repeated
     * searches.
     */
    class VodMainHolder extends RecyclerView.ViewHolder {
        RectShapeImageView imageView;
        TextView tv_name;
        VipHeadView iconImageView;
        ImageView countryFlag;

        public VodMainHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vod_main_image);
            tv_name = itemView.findViewById(com.cuechat.voice.group.R.id.tv_name);
            iconImageView = itemView.findViewById(R.id.icon_photo);
            countryFlag = itemView.findViewById(R.id.countryFlag);
        }
    }
}
