/*
 * Binds like notifications into rows for a RecyclerView through the LtAdapter base, which gets a
 * view inflated from nearby_no_item at construction. Each bind shows the liker's avatar and name,
 * a label chosen by scene, the time, and on the right either a rounded thumbnail or the item's
 * title. A video is preferred over a photo for the thumbnail. Taps on the thumbnail cell or the
 * title go by position to an optional OpenDetailsListener, and the avatar gets no listener here.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Notification;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.lt.ltviewsx.lt_recyclerview.LtAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Extends the raw LtAdapter, so create and bind work with RecyclerView.ViewHolder and cast to the
 * nested ViewHolder.
 */
public class LikedAdapter extends LtAdapter {
    private OpenDetailsListener listener;
    private List<Notification> mData;
    private Context context;

    /**
     * Center-crop, then 2 dp rounded corners on all sides, built once and shared by every
     * thumbnail load.
     */
    private MultiTransformation<Bitmap> multi;
    public LikedAdapter(Context context, List<Notification> mData) {
        super(LayoutInflater.from(context).inflate(R.layout.nearby_no_item, null));
        this.context = context;
        this.mData = mData;
        multi = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtil.dip2px(context, 2), 0, RoundedCornersTransformation.CornerType.ALL));
    }
    @Override
    public RecyclerView.ViewHolder onLtCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.liked_list_item, parent, false));
    }

    public void setListener(OpenDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLtItemCount() {
        return mData.size();
    }

    @Override
    public void onLtBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // The cast relies on onLtCreateViewHolder, which returns only this class's ViewHolder.
        ViewHolder holder = (ViewHolder) holder1;
        Notification bean = mData.get(position);
        // userInfo and its photo are read here with no null check, so each item needs both.
        ViewExtendFunKt.loadUrlNew(holder.avatar, bean.userInfo.photo.getSmall_url());
        String url = null;
        // 0 means a video thumbnail with its icon, 1 a photo thumbnail with the icon hidden, and 2
        // the title text only. A video wins when both are present.
        int iconStatus = 0;
        if (bean.video != null) {
            url = bean.video.getUrl();
            iconStatus = 0;
        } else if (bean.photo != null) {
            url = bean.photo.getSmall_url();
            iconStatus = 1;
        }else{
            iconStatus=2;
        }
        switch (iconStatus){
            case 0:
                holder.img_layout.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.VISIBLE);
                Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(multi)).into(holder.img);
                break;
            case 1:
                holder.img_layout.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                // INVISIBLE hides the icon but keeps its space, unlike GONE.
                holder.videoIcon.setVisibility(View.INVISIBLE);
                Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(multi)).into(holder.img);

                break;
            case 2:
                holder.img_layout.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(bean.title);

                break;
        }
        holder.nickName.setText(bean.userInfo.name);
        // Scene 1 is a video like, 3 a dynamic like and 4 a comment like. Any other scene clears
        // desc.
        switch (bean.scene){
            case 1:
                holder.desc.setText(R.string.Notify_LikeVideo);
                break;
            case 3:
                holder.desc.setText(R.string.Notify_LikeDynamic);
                break;
            case 4:
                holder.desc.setText(R.string.Nearby_LikedComment);
                break;
            default:
                holder.desc.setText("");
                break;
        }

        // One listener serves both right-hand views and reports the position captured at this
        // bind.
        View.OnClickListener openDetailListener = v -> {
            if(listener!=null){
                listener.open(position);
            }
        };

        // Both views get the listener whichever one is visible, so a recycled row that switches
        // between thumbnail and title still opens details.
        holder.img_layout.setOnClickListener(openDetailListener);
        holder.content.setOnClickListener(openDetailListener);
        // Seconds times the long 1000L gives milliseconds, e.g. 1600000000 becomes 1600000000000.
        // The result is formatted in the device's default time zone.
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.created_at*1000L)));
    }
    /**
     * content points at right_tv, the title text shown when the item has no media.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView avatar,img;
        public TextView nickName,desc,time,content;
        public View videoIcon,img_layout;
        public ViewHolder(@NonNull View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            img = view.findViewById(R.id.img);
            nickName = view.findViewById(R.id.nick_name);
            desc = view.findViewById(R.id.desc);
            time = view.findViewById(R.id.time);
            content = view.findViewById(R.id.right_tv);
            videoIcon = view.findViewById(R.id.video_icon);
            img_layout = view.findViewById(R.id.img_layout);
        }
    }

    /**
     * Receives the position of the row whose thumbnail or title was tapped.
     */
    public interface OpenDetailsListener{
        void open(int i);
    }
}
