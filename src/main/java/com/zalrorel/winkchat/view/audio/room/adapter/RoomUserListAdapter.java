/*
 * Fills RecyclerView rows with room users through LtAdapter, showing level badges, the name, a
 * gender icon with the age, and the avatar. Two flags set from outside change each row. isRank
 * adds a position number and an abbreviated coin count. isShowInvite adds an invite button whose
 * state follows the user's isOnMicr and isInvited fields. Taps on that button go to the registered
 * onItemChildClickListener with the row position and R.id.tv_invite. The list is held by
 * reference.
 */
package com.zalrorel.winkchat.view.audio.room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.iwidget.UserInfoView;
import com.lt.ltviewsx.lt_recyclerview.LtAdapter;

import java.util.List;

public class RoomUserListAdapter extends LtAdapter<RoomUserListAdapter.ViewHolder> {
    private Context context;
    private List<UserInfo> datas;
    /**
     * Both flags are read during binding, so a change appears only on rows that are bound
     * afterwards.
     */
    private boolean isShowInvite;
    private boolean isRank;
    private onItemChildClickListener mClickListener;

    public void setonItemChildClickListener(onItemChildClickListener listener) {
        mClickListener = listener;
    }

    public void setShowInvite(boolean flag) {
        isShowInvite = flag;
    }


    public void setRank(boolean rank) {
        isRank = rank;
    }

    public RoomUserListAdapter(Context context, List<UserInfo> list) {
        super(LayoutInflater.from(context).inflate(R.layout.nearby_no_item, null));
        this.context = context;
        datas = list;
    }

    @Override
    public ViewHolder onLtCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_room_user_list_item, parent, false));
    }

    @Override
    public int getLtItemCount() {
        // The constructor needs a non-null list, because size() is called on it directly.
        return datas.size();
    }

    @Override
    public void onLtBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserInfo userInfo = datas.get(position);
        holder.tv_lvl.setUserNameAndLevel(null, userInfo.coinlv,
                userInfo.charmlv, userInfo.viplvl, userInfo.vip);
        holder.nick.setText(userInfo.name);
        // The name view's selected state follows the user's vip flag.
        holder.nick.setSelected(userInfo.vip);
        // Any gender value other than 2 gets the men icon and a selected age view; only 2 gets the
        // women icon and an unselected one.
        if (userInfo.gender != 2) {
            holder.ageAndGender.setSelected(true);
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.icon_men);
            // setCompoundDrawables draws nothing without bounds, so each drawable is given its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.ageAndGender.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.icon_women);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.ageAndGender.setSelected(false);
            holder.ageAndGender.setCompoundDrawables(drawable, null, null, null);
        }
        holder.ageAndGender.setText(userInfo.age + "");
        ViewExtendFunKt.loadUrlNew(holder.avatar, userInfo.photo.small_url, true, "true");
        holder.index.setVisibility(isRank ? View.VISIBLE : View.GONE);
        if (isRank) {
            // An empty coin string clears the text, which also removes a value left behind on a
            // recycled holder.
            if (TextUtils.isEmpty(userInfo.coin)) {
                holder.tv_coin.setText("");
            } else {
                // coin must parse as an integer, because parseInt throws otherwise. Values of
                // 10000 and above are divided by 10000 and shown with one decimal plus
                // Common_UnitThousand; for example, "12345" becomes 1.2345 and prints as "1.2".
                // Smaller values print as the integer, so "9999" stays "9999".
                if (Integer.parseInt(userInfo.coin) >= 10000){
                    if(!TextUtils.isEmpty(userInfo.coin)){
                        String pre = String.format("%.1f", Integer.parseInt(userInfo.coin) / 10000f);
                        holder.tv_coin.setText(pre + context.getString(R.string.Common_UnitThousand));
                    }
                }else {
                    holder.tv_coin.setText(String.format("%s", Integer.parseInt(userInfo.coin)));
                }
            }
            holder.index.setText((position + 1) + "");
            // Positions 0 to 2, which are the first three ranks, get one text color, and every
            // later row gets another.
            holder.index.setTextColor(Color.parseColor(position < 3 ? "#F04848" : "#AAAAAA"));
        }
        if (isShowInvite) {
            holder.tv_invite.setVisibility(View.VISIBLE);
            // The listener captures the position at bind time and is replaced on every bind, so it
            // matches the row's current position after rebinding.
            holder.tv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null)
                        mClickListener.onItemChildClickL(position, R.id.tv_invite);
                }
            });
            // The default background is set first, so a recycled holder that last showed an
            // invited row does not keep the invited background.
            holder.tv_invite.setBackgroundResource(R.drawable.shape_invite_up);
            // A user who is already on a seat gets a disabled button whatever isInvited says;
            // otherwise the button is disabled only once the user has been invited.
            holder.tv_invite.setEnabled(!userInfo.isOnMicr);
            if (userInfo.isOnMicr) {
                holder.tv_invite.setText(R.string.Live_AlreadyOnSeat);
            } else {
                holder.tv_invite.setEnabled(!userInfo.isInvited);
                if (userInfo.isInvited) {
                    holder.tv_invite.setBackgroundResource(R.drawable.shape_invite_up_invited);
                    holder.tv_invite.setText(R.string.Invite_HaveInvited);
                } else {
                    holder.tv_invite.setText(R.string.Live_InviteOnMic);
                }
            }
            //屏蔽自己的按钮
            if (UserManager.getInstance().isMe(userInfo.id)){
                // INVISIBLE rather than GONE keeps the button's space in the row layout.
                holder.tv_invite.setVisibility(View.INVISIBLE);
            }else {
                holder.tv_invite.setVisibility(View.VISIBLE);
            }
        } else {
            // Without the invite flag, the button is hidden but still takes up its space.
            holder.tv_invite.setVisibility(View.INVISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nick;
        UserInfoView tv_lvl;
        TextView ageAndGender, tv_coin, index, tv_invite;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(com.cuechat.voice.group.R.id.avatar);
            nick = itemView.findViewById(com.cuechat.voice.group.R.id.nick_name);
            tv_lvl = itemView.findViewById(com.cuechat.voice.group.R.id.tv_lvl);
            ageAndGender = itemView.findViewById(R.id.age);
            tv_coin = itemView.findViewById(com.cuechat.voice.group.R.id.tv_coin);
            index = itemView.findViewById(R.id.index);
            tv_invite = itemView.findViewById(R.id.tv_invite);
        }
    }

    /**
     * Receives the adapter position and the view id of the tapped child; this adapter only sends
     * R.id.tv_invite.
     */
    public interface onItemChildClickListener {
        void onItemChildClickL(int positon, int type);
    }
}
