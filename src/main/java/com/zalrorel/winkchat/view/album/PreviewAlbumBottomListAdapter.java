/*
 * Feeds a horizontal strip of album thumbnails, one per AlbumWrapper, each loaded through Glide
 * with a center crop and 4dp rounded corners. A wrapper's uploadPath is shown when set, otherwise
 * a photo or video URL from its media. Taps on a row go to the registered ItemClick with that
 * row's position. AutoLocateHorizontalView gets the row view through getItemView and calls
 * onViewSelected to enlarge the chosen thumbnail and show its line overlay.
 */
package com.zalrorel.winkchat.view.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PreviewAlbumBottomListAdapter extends RecyclerView.Adapter<PreviewAlbumBottomListAdapter.ViewHolder> implements AutoLocateHorizontalView.IAutoLocateHorizontalView {

    private Context context;
    private List<AlbumWrapper> datas;
    /**
     * Holds the most recently inflated row view, which getItemView returns.
     */
    private View itemView;
    private ItemClick itemClick;
    /**
     * Built once in the constructor and reused by every bind, so all thumbnails get the same crop
     * and corner radius.
     */
    private MultiTransformation<Bitmap> multi;

    public PreviewAlbumBottomListAdapter(Context context, List<AlbumWrapper> datas) {
        // The 4dp radius is converted to pixels once here with the given context; margin 0 and
        // CornerType.ALL round all four corners.
        multi = new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCornersTransformation(ScreenUtil.dip2px(context, 4), 0,
                        RoundedCornersTransformation.CornerType.ALL)
        );
        this.context = context;
        this.datas = datas;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setDatas(List<AlbumWrapper> datas) {
        this.datas = datas;
        // The whole list is redrawn because the new list may differ from the old one in both size
        // and content.
        notifyDataSetChanged();
    }

    @Override
    public PreviewAlbumBottomListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.album_preview_bottom, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PreviewAlbumBottomListAdapter.ViewHolder holder, int position) {
        // The media's own URL is used only when uploadPath is null or empty: media type 1 reads
        // the photo's small URL, and any other type reads the video URL.
        String uploadPath = datas.get(position).uploadPath;
        if (TextUtils.isEmpty(uploadPath)) {
            if (datas.get(position).media.type == 1) {
                uploadPath = datas.get(position).media.photo.getSmall_url();
            } else {
                uploadPath = datas.get(position).media.video.getUrl();
            }
        }
        Glide.with(context).load(uploadPath).apply(RequestOptions.bitmapTransform(multi)).into(holder.iv);
        // The listener reports the position given at bind time, and nothing happens until
        // setItemClick has registered a callback.
        holder.root.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public void onViewSelected(boolean isSelected, int pos, RecyclerView.ViewHolder holder, int width) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ViewGroup.LayoutParams params = viewHolder.iv.getLayoutParams();
        ViewGroup.LayoutParams paramsLine = viewHolder.line.getLayoutParams();
        if (isSelected) {
            params.width = width;
            params.height = width;
            paramsLine.width = width;
            paramsLine.height = width;
            viewHolder.iv.setLayoutParams(params);
            viewHolder.line.setLayoutParams(paramsLine);
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            params.width = ScreenUtil.dip2px(context, 50);
            params.height = ScreenUtil.dip2px(context, 50);
            viewHolder.iv.setLayoutParams(params);
            viewHolder.line.setVisibility(View.INVISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView iv, line;

        public ViewHolder(View root) {
            super(root);
            this.root = root;
            iv = root.findViewById(com.cuechat.voice.group.R.id.iv);
            line = root.findViewById(com.cuechat.voice.group.R.id.line);
        }
    }

    public interface ItemClick {
        void onClick(int index);
    }

}
