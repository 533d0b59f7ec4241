/*
 * Shows a bottom sheet with a four-column grid of room actions, each stored as a pair of icon
 * resource and label. The grid is built in onCreate from the user's role in RoomInfoManager, the
 * charm and clear-screen states, a cached effects switch, and the RTC remote-audio mute state. A
 * tap on a placeholder cell is ignored. Any other tap dismisses the sheet and then dispatches on
 * the icon resource id to the Callback. setMode has to be called before the sheet is first
 * created, because initData reads mode there, and the callback is looked up only when a cell is
 * tapped.
 */
package com.zalrorel.winkchat.view.audio.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager;
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle;

import java.util.ArrayList;
import java.util.List;

public class RoomManagerPopDialog extends Dialog {

    private Callback callback;
    /**
     * Grid order is list order, because the click listener looks up the tapped item in this list
     * by adapter position.
     */
    private List<Pair<Integer, String>> datas = new ArrayList<>();
    /**
     * Only the value 2 is checked; it picks the open-charm icon whose click passes true to
     * mikeCharm.
     */
    private int mode;
    private boolean add, isPKing;

    public RoomManagerPopDialog(Context context,boolean isPKing) {
        super(context, R.style.normalCustomDialog);
        this.isPKing = isPKing;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_room_manager);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        initData();
        RecyclerView recyclerView = window.findViewById(com.cuechat.voice.group.R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(manager);
        Adapter adapter = new Adapter(datas);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Pair<Integer, String> item = datas.get(position);
            // Placeholder cells only pad the row, so a tap on one neither dismisses nor calls
            // back.
            if (item.first==R.drawable.item_place){
                return;
            }
            // The sheet closes before dispatch, so every callback runs with this sheet already
            // gone.
            dismiss();

            switch (item.first) {
                case R.mipmap.host_list_icon://主麦列表
                    callback.onClickHostList();
                    break;
                case R.mipmap.mute_list_icon://禁言列表
                    callback.onClickMuteList();
                    break;
                case R.mipmap.room_set://房间设置
                    callback.onClickRoomSet();
                    break;
                // When charm is off, mode decides which icon is used. With mode 2 the icon is
                // icon_mlz_c and mikeCharm gets true. Otherwise the icon is icon_mlz_u and
                // mikeCharm gets false, the same as closing through icon_mlz.
                case R.mipmap.icon_mlz:
                case R.mipmap.icon_mlz_u:
                    callback.mikeCharm(false);
                    break;
                case R.mipmap.icon_mlz_c:
                    callback.mikeCharm(true);
                    break;
                case R.mipmap.icon_room_bg://房间背景
                    callback.roomBg();
                    break;
                case R.mipmap.icon_open_screen:
                case R.mipmap.icon_clear_screen://清屏或展示
                    callback.roomMsgSwitch();
                    break;
                // Covers the effects, speaker and music cells, leaving the caller to act on the
                // icon id.
                default:
                    callback.onItemClick(item.first);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private void initData() {
        RoomUserStyle style = RoomInfoManager.getInstance().getUserStyle();
        // The context falls back through four sources: the owner activity, then the dialog's own
        // context, then the current activity, and finally the application, so label strings can
        // always be resolved.
        Context context = getOwnerActivity();
        if (context == null) {
            context = getContext();
        }
        if (context == null) {
            context = AppManager.getAppManager().currentActivity();
        }
        if (context == null) {
            context = SampleApplicationLike.getApp();
        }
        // Non-managers skip this block and see only the effects, speaker and music cells.
        if (style.isManager()) {
            datas.add(new Pair(R.mipmap.room_set, context.getString(R.string.Live_PopSetting))); //"房间设置"
            // Owners get both the host list and the mute list; other managers get only the mute
            // list.
            if (style != RoomUserStyle.OWNER) { //不是房主
                datas.add(new Pair(R.mipmap.mute_list_icon, context.getString(R.string.Live_MuteList))); //"禁言列表"
            } else { //房主
                datas.add(new Pair(R.mipmap.host_list_icon, context.getString(R.string.Live_HostList))); //"主麦列表"
                datas.add(new Pair(R.mipmap.mute_list_icon, context.getString(R.string.Live_MuteList))); //"禁言列表"
            }
            datas.add(new Pair(R.mipmap.icon_room_bg, context.getString(R.string.Live_bgTitle))); //"房间背景"
            // Each toggle cell shows the action opposite to the current state, so an opened charm
            // offers to close it.
            if (RoomInfoManager.getInstance().isOpenedMikeCharm()) {
                datas.add(new Pair(R.mipmap.icon_mlz, context.getString(R.string.Live_CloseCharm))); //"关闭魅力位"
            } else {
                if (mode != 2) {
                    datas.add(new Pair(R.mipmap.icon_mlz_u, context.getString(R.string.Live_MicOrderCharm))); //"开启魅力位"
                } else {
                    datas.add(new Pair(R.mipmap.icon_mlz_c, context.getString(R.string.Live_MicOrderCharm))); //"开启魅力位"
                }
            }
            if (RoomInfoManager.getInstance().isClearMsging()) {
                datas.add(new Pair(R.mipmap.icon_clear_screen, context.getString(R.string.Live_OpenChat))); //"打开屏幕"
            } else {
                datas.add(new Pair(R.mipmap.icon_open_screen, context.getString(R.string.Live_CloseChat))); //"清屏"
            }
        }

        // If the key was never stored it defaults to true, so effects count as on and the cell
        // offers to turn them off.
        if (CacheManager.INSTANCE.getBoolean("svga_switch", true)) {
            datas.add(new Pair(R.mipmap.icon_audio_svga_open, context.getString(R.string.Live_CloseEffect))); //"关闭特效"
        } else {
            datas.add(new Pair(R.mipmap.icon_audio_svga_close, context.getString(R.string.Live_OpenEffect))); //"打开特效"
        }
        boolean muteAllRemoteAudio = RtcCapabilitiesManager.INSTANCE.getMuteAllRemoteAudio();
        datas.add(new Pair(muteAllRemoteAudio ? R.mipmap.room_speaker_closed : R.mipmap.room_speaker_opened, context.getString(muteAllRemoteAudio ? R.string.ChatRoom_MuteCancel : R.string.ChatRoom_Mute))); //"全麦静音"/"取消静音"

        // 用占位项补齐整行，使音乐项单独起一行
        while (datas.size() % 4 != 0) {
            datas.add(new Pair(R.drawable.item_place, ""));
        }
        // Padding makes music start a new row. For example, an owner has 8 cells, which is already
        // a multiple of 4, so music lands at index 8. A plain user has 2 cells, gets two
        // placeholders, and music lands at index 4.
        datas.add(new Pair(R.mipmap.icon_mus2, context.getString(R.string.Live_Music))); //"背景音乐"
    }

    /**
     * The host implements these actions. The sheet calls exactly one of them per non-placeholder
     * tap, after it has dismissed itself.
     */
    public interface Callback {
        void onClickHostList();

        void onClickMuteList();

        void onClickRoomSet();

        void mikeCharm(boolean close);

        void roomBg();

        void roomMsgSwitch();

        void onItemClick(int iconRes);
    }


    static class Adapter extends BaseQuickAdapter2<Pair<Integer, String>, BaseViewHolder> {

        public Adapter(List<Pair<Integer, String>> data) {
            super(R.layout.item_room_mune, data);
        }

        @Override
        protected void convert2(BaseViewHolder helper, Pair<Integer, String> item) {
            // A placeholder binds an empty label and the placeholder drawable, so it shows as a
            // blank cell.
            helper.setText(com.cuechat.voice.group.R.id.tv, item.second);
            helper.setImageResource(com.cuechat.voice.group.R.id.iv, item.first);
        }
    }

}
