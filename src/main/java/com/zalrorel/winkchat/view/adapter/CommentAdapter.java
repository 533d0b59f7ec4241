/*
 * Binds Notification items into comment rows for a RecyclerView through the LtAdapter base, which
 * gets a view inflated from nearby_no_item at construction and asks for rows through its onLt
 * hooks. Each bind picks the right-hand cell from whether the item has a video, a photo or
 * neither. It then fills in the name, time and description, and measures the comment text against
 * a fixed width to decide whether the expand label shows. Avatar taps are passed by position to an
 * optional AvatarClickListener set through setAvatarClick.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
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

public class CommentAdapter extends LtAdapter<CommentAdapter.ViewHolder> {
    private AvatarClickListener avatarClick;
    private List<Notification> mData;
    private Context context;
    /**
     * Built once and reused by every thumbnail load: center-crop first, then round all four
     * corners by 2 dp converted to pixels.
     */
    private MultiTransformation<Bitmap> multi;
    /**
     * Pixel width the comment text is measured against: screen width minus 132.5 dp. If dip2px
     * scales by a density of 3, 132.5 dp is about 397 px, so a 1080 px screen gives about 683 px.
     */
    private int commentWidth;
    /**
     * Rebuilt on each bind and used only to count the lines of the current content, so it carries
     * nothing from one row to the next.
     */
    private StaticLayout staticLayout;
    public CommentAdapter(Context context, List<Notification> mData) {
        super(LayoutInflater.from(context).inflate(R.layout.nearby_no_item, null));
        this.context = context;
        this.mData = mData;
        multi = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtil.dip2px(context, 2), 0, RoundedCornersTransformation.CornerType.ALL));
        commentWidth = ScreenUtil.getScreenWidth(context)-ScreenUtil.dip2px(context, 132.5f);
    }
    @Override
    public ViewHolder onLtCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row proper layout params, while attach false
        // leaves adding it to RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false));
    }

    public void setAvatarClick(AvatarClickListener avatarClick) {
        this.avatarClick = avatarClick;
    }

    @Override
    public int getLtItemCount() {
        // Reads the list passed to the constructor by reference, so changes the caller makes to it
        // show once a notify method runs.
        return mData.size();
    }

    @Override
    public void onLtBindViewHolder(ViewHolder holder, int position) {
        Notification bean = mData.get(position);
        // A missing userInfo leaves the avatar and name empty; a userInfo without photo throws.
        ViewExtendFunKt.loadUrlNew(holder.avatar, bean.userInfo == null ? null : bean.userInfo.photo.getSmall_url());
        String url = null;
        // iconStatus picks the right-hand cell: 0 is a video thumbnail with its icon, 1 a photo
        // thumbnail, 2 the title text. When both are set, the video is used.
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
                holder.rightTv.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.VISIBLE);
                Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(multi)).into(holder.img);
                break;
            case 1:
                holder.img_layout.setVisibility(View.VISIBLE);
                holder.rightTv.setVisibility(View.GONE);
                // INVISIBLE hides the video icon but keeps its space in the layout, unlike GONE.
                holder.videoIcon.setVisibility(View.INVISIBLE);
                Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(multi)).into(holder.img);

                break;
            case 2:
                holder.img_layout.setVisibility(View.GONE);
                holder.rightTv.setVisibility(View.VISIBLE);
                holder.rightTv.setText(bean.title);
                break;
        }

        holder.nickName.setText(bean.userInfo == null ? "" : bean.userInfo.name);
        // created_at holds seconds, and multiplying by the long 1000L keeps the millisecond
        // product in long range, e.g. 1700000000 becomes 1700000000000. The pattern is formatted
        // in the device's default time zone.
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.created_at*1000L)));
        String content = bean.content;
        // commentDesc is cleared first. A like (type 1) replaces the text with a fixed label and
        // leaves commentDesc empty. For other types only scenes 3 and 4 set commentDesc.
        holder.commentDesc.setText("");
        if (bean.type==1){
            content = context.getString(R.string.Chat_FeedLikedDynumicLabel);
        }else{
            switch (bean.scene){
                case 3:
                    holder.commentDesc.setText(R.string.Notify_CommentDynamic);
                    break;
                case 4:
                    holder.commentDesc.setText(R.string.Notify_CommentReply);
                    break;
            }
        }

        staticLayout = new StaticLayout(
                 content, holder.comment.getPaint(),//paint，包含字体等信息
                commentWidth, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 1.0f, false);
        int lines = staticLayout.getLineCount();
        // Set on every bind so a recycled view starts again at three lines.
        holder.comment.setMaxLines(3);
        holder.comment.setText(content);
        holder.expand.setVisibility(lines>3?View.VISIBLE:View.GONE);

        // The lambda captures the position from this bind, not the position at tap time.
        holder.avatar.setOnClickListener(v -> {
           if(avatarClick!=null){
               avatarClick.click(position);
           }
        });
    }
    /**
     * Looks up each child of comment_item once per row so later binds skip findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView avatar,img;
        public TextView nickName,comment,commentDesc,time,expand,rightTv;
        public View videoIcon,img_layout;
        public ViewHolder(@NonNull View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            img = view.findViewById(R.id.img);
            nickName = view.findViewById(R.id.nick_name);
            comment = view.findViewById(R.id.comment);
            commentDesc = view.findViewById(R.id.comment_desc);
            rightTv = view.findViewById(R.id.right_tv);
            time = view.findViewById(R.id.time);
            expand = view.findViewById(R.id.expand);
            videoIcon = view.findViewById(R.id.video_icon);
            img_layout = view.findViewById(R.id.img_layout);
        }
    }
    /**
     * Receives the position of the row whose avatar was tapped.
     */
    public interface AvatarClickListener{
        void click(int position);
    }
}
