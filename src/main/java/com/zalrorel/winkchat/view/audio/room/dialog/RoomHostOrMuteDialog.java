/*
 * Shows a bottom-anchored dialog that lists users whose host role or mute can be revoked. A style
 * of 0 means the host list and any other value means the mute list. The caller passes the user
 * list, and the nested adapter draws one row per user with a button that asks RoomInfoManager to
 * cancel host or mute for that user's id. While shown, the dialog listens to RoomInfoManager for
 * changes to the matching list and redraws every row, and it also listens for handler results so
 * that a failure shows a toast. show() and dismiss() pair registration with removal, and both skip
 * it when the manager singleton is null.
 */
package com.zalrorel.winkchat.view.audio.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.audio.room.callback.HandlerUserListener;
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener;
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.HandlerUserType;
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser;
import com.zalrorel.winkchat.view.iwidget.UserInfoView;

import java.util.List;

/**
 * 管理列表，点击删除对应的name
 */
public class RoomHostOrMuteDialog extends Dialog implements MuteListChangeListener,
        HostListChangeListener, HandlerUserListener {
    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * Static so the static nested Adapter can read it. Every new dialog overwrites it, so each
     * instance keeps its own copy in style.
     */
    private static int userStyle;
    /**
     * Per-instance copy of the style that show(), dismiss() and onCreate read, so the static field
     * changing later does not affect this dialog's registrations.
     */
    private final int style;
    private String titleStr;
    /**
     * The same reference is handed to the adapter, so a redraw reads whatever this list holds at
     * that moment.
     */
    private List<SimpleUser> userList;

    /**
     * Only stores values here; views and the adapter are built later in onCreate.
     */
    public RoomHostOrMuteDialog(Context context, String title, List<SimpleUser> userList, int userStyle) {
        super(context, R.style.normalCustomDialog);
        this.userList = userList;
        this.titleStr = title;
        RoomHostOrMuteDialog.userStyle = userStyle;
        this.style = userStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_host_mute_list);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // 472 dp is converted to pixels for the current screen density, so the sheet keeps the
        // same physical height on every device.
        params.height = ScreenUtil.dip2px(getContext(), 472);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        ((TextView) findViewById(androidx.work.R.id.title)).setText(titleStr);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter(getContext(), userList);
        // Overrides the value the adapter read from the static field when it was constructed, so
        // rows follow this dialog's style even if a newer dialog has changed the static.
        adapter.style = style;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();
        if (RoomInfoManager.getInstance() == null) {
            return;
        }
        // This branch must match the one in dismiss() so the same listener that was added is the
        // one removed.
        if (style == 0) {
            RoomInfoManager.getInstance().registerHostListChangeListener(this);
        } else {
            RoomInfoManager.getInstance().registerMuteListChangeListener(this);
        }
        // Registration happens on every show() call, after super.show(); dismiss() undoes it.
        RoomInfoManager.getInstance().setHandlerUserListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomInfoManager.getInstance() == null) {
            return;
        }
        if (style == 0) {
            RoomInfoManager.getInstance().unregisterHostListChangeListener(this);
        } else {
            RoomInfoManager.getInstance().unregisterMuteListChangeListener(this);
        }
        // The handler listener is a single slot rather than a list, so dismiss sets it back to
        // null.
        RoomInfoManager.getInstance().setHandlerUserListener(null);
    }

    /**
     * The success flag and message are ignored; every change triggers a full redraw from the
     * shared list.
     */
    @Override
    public void onMuteListChange(boolean success, String errorMessage) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHostListChange(boolean success, String errorMessage) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only failures reach the user: errorMessage is shown through the current activity, which is
     * cast to BaseActivity.
     */
    @Override
    public void onHandlerUserResult(HandlerUserType type, boolean success, String errorMessage) {
        if (!success) {
            ((BaseActivity) AppManager.getAppManager().currentActivity()).showCustomToast(errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Static so it holds no reference to the dialog; it learns the style through its own field.
     */
    public static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private List<SimpleUser> userList;
        private Context context;
        private int style = userStyle;

        public Adapter(Context context, List<SimpleUser> userList) {
            this.context = context;
            this.userList = userList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.dialog_host_mute_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            // The row index maps directly into the shared list, so the list must not shrink
            // between the count query and binding.
            SimpleUser user = userList.get(i);
            ViewExtendFunKt.loadUrlNew(holder.avatar, user.avatar, true, "true");
            holder.name.setText(user.name);
            // The label follows the style this adapter was given.
            holder.button.setText(style == 0 ? R.string.Live_CancelHost : R.string.Live_CancelMute);
            // A gender value of true selects the men icon and background, and false selects the
            // women ones.
            holder.ivGender.setImageResource(user.gender ? R.mipmap.icon_men : R.mipmap.icon_women);
            // Concatenating with an empty string turns the numeric age into text.
            holder.tvGender.setText("" + user.age);
            holder.llGender.setBackground(ShapeAndSelectUtil.INSTANCE.createShape(holder.itemView.getContext(), user.gender ? "#3BB0F7-7" : "#FF54A8-7"));
            // Only the VIP level and flag are shown in this view; the name and other numbers are
            // passed as empty and zero.
            holder.vUser.setUserNameAndLevel("", 0, 0, user.vipLevel, user.isVip);
            // The lambda captures the user bound at this moment. Its outcome comes back
            // asynchronously through onHandlerUserResult and the list-change callbacks, not
            // through a return value.
            holder.button.setOnClickListener(v -> {
                String userId = user.id;
                if (style == 0) {
                    RoomInfoManager.getInstance().cancelUserHost(userId);
                } else {
                    RoomInfoManager.getInstance().cancelChatRoomMute(userId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatar, ivGender;
            public TextView name, button, tvGender;
            public View llGender;
            public UserInfoView vUser;

            /**
             * Each view is looked up once per inflated row and then reused across bindings.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(com.cuechat.voice.group.R.id.avatar);
                ivGender = itemView.findViewById(com.cuechat.voice.group.R.id.ivGender);
                name = itemView.findViewById(com.cuechat.voice.group.R.id.name);
                button = itemView.findViewById(R.id.button);
                tvGender = itemView.findViewById(com.cuechat.voice.group.R.id.tvGender);
                llGender = itemView.findViewById(com.cuechat.voice.group.R.id.llGender);
                vUser = itemView.findViewById(R.id.vUser);
            }
        }
    }
}
