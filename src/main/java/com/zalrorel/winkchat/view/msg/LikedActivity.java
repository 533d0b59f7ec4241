/*
 * Lists notifications of received likes in a pull-to-refresh list with paging, and opens the
 * liker's profile or the liked item on tap. getData fetches a page after a given id, fills in each
 * notification's sender from the users sent with that page, and appends the result to the shared
 * list the adapter shows. Pulling down passes 0, which replaces the list, and pulling up passes
 * the id of the last loaded item. getDetail fetches a single notification and opens the video
 * viewer or the post detail depending on its scene.
 */
package com.zalrorel.winkchat.view.msg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Notification;
import com.zalrorel.winkchat.model.beans.NotificationDetail;
import com.zalrorel.winkchat.model.beans.NotificationSlice;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity;
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.adapter.LikedAdapter;
import com.zalrorel.winkchat.view.user.UserInfoActivity;
import com.zalrorel.winkchat.view.vod.VodShowActivity;
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜欢
 */
public class LikedActivity extends BaseActivity {

    /**
     * Page size sent to the server; a page that comes back this full is taken to mean more may
     * follow.
     */
    private static final int page_size = 30;
    private LTRecyclerView recyclerView;
    private List<Notification> datas;
    private LikedAdapter adapter;

    /**
     * Maps user id to user for every page loaded since the last refresh, so notifications on later
     * pages can still find senders that were sent earlier.
     */
    private Map<String, UserInfo> userInfoMap;

    /**
     * Id of the last notification loaded, used as the cursor for the next page; 0 means start from
     * the top.
     */
    private long last_id = 0;

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this, true);
        super.monCreate(savedInstanceState);
        initTitle();
        initView();
    }

    private void initView() {
        recyclerView = findViewById(com.cuechat.voice.group.R.id.recycler_view);
        datas = new ArrayList<>();
        adapter = new LikedAdapter(LikedActivity.this, (ArrayList<Notification>) datas);
        adapter.setOnRvItemClickListener((itemView, position) -> {
            // Ignores positions beyond the loaded data and rows with no matched sender.
            if (position >= datas.size()) return;
            UserInfo data = datas.get(position).userInfo;
            if (data == null) return;
            Intent intent = new Intent(LikedActivity.this, UserInfoActivity.class);
            intent.putExtra("account_key", data.id);
            startActivity(intent);
        });
        adapter.setListener(position -> {
            Notification notification = datas.get(position);
            getDetail(notification.scene, notification.id);
        });

        recyclerView.setOnUpAndDownListener(new OnUpAndDownListener() {
            @Override
            public void up() {
                getData(last_id);
            }

            @Override
            public void down() {
                getData(0);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.getRecyclerView().addItemDecoration(new ItemDividerLinearLayout(Color.parseColor("#EFEFEF"),
                ScreenUtil.dip2px(this, 1), ScreenUtil.dip2px(this, 10), 0));
        // The first load runs with last_id still 0, so it takes the same path as a pull-down
        // refresh.
        getData(last_id);
        ((TextView) findViewById(com.cuechat.voice.group.R.id.empty_text)).setText(R.string.Notify_LikeEmpty);
    }

    private void initTitle() {
        ((TextView) findViewById(com.cuechat.voice.group.R.id.tvTitle)).setText(R.string.Dynamic_Like);
        findViewById(com.cuechat.voice.group.R.id.ivBack).setOnClickListener(view -> finish());
    }

    private void getData(final long last_scene_id) {
        HttpExtendsKt.getIPost().getNotification("[1]", last_scene_id, page_size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<NotificationSlice>(LikedActivity.this) {
                    @Override
                    public void onSuccess(NotificationSlice data) {
                        // A response missing either list stops both refresh indicators and leaves
                        // the current items untouched.
                        if (data.data == null || data.users == null) {
                            recyclerView.setBottomRefresh(false);
                            recyclerView.setTopRefresh(false);
                            return;
                        }
                        // A refresh, with cursor 0, drops the old items and the user map before
                        // the new page is added.
                        if (last_scene_id == 0) {
                            datas.clear();
                            userInfoMap = null;
                            recyclerView.setTopRefresh(false);
                        }
                        // With page_size 30, a page of 30 items keeps loading-more enabled, while
                        // a page of 12 disables it as the end of the list.
                        recyclerView.setBottomRefresh(page_size <= data.data.size());
                        if (userInfoMap == null) {
                            userInfoMap = new HashMap<>(data.users.size());
                        }
                        for (int i = 0; i < data.users.size(); i++) {
                            userInfoMap.put(data.users.get(i).id, data.users.get(i));
                        }
                        for (Notification notification : data.data) {
                            // A sender missing from the map leaves userInfo null, which the item
                            // click handler above ignores.
                            notification.userInfo = userInfoMap.get(notification.from_id);
                        }
                        datas.addAll(data.data);
                        adapter.notifyDataSetChanged();
                        // An empty page keeps the previous cursor, so a later pull-up asks for the
                        // same position again.
                        if (!data.data.isEmpty()) {
                            last_id = data.data.get(data.data.size() - 1).id;
                        }
                    }
                });
    }

    private void getDetail(int scene, long id) {
        HttpExtendsKt.getIPost().getNotificationDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<NotificationDetail>(LikedActivity.this) {
                    @Override
                    public void onSuccess(NotificationDetail data) {
                        // Scene 1 opens the video viewer with a one-item list starting at index 0,
                        // and scene 3 opens the post detail. Any other scene, or a missing body,
                        // does nothing.
                        if (scene == 1 && data.moment != null) {
                            Intent intent = new Intent(LikedActivity.this, VodShowActivity.class);
                            List<Object> datas = new ArrayList<>(1);
                            datas.add(data.moment);
                            intent.putExtra(VodShowActivity.PLAY_ID, 0);
                            intent.putExtra(VodShowActivity.VIDEO_LIST, (Serializable) datas);
                            startActivity(intent);
                        } else if (scene == 3 && data.feed != null) {
                            Intent intent = new Intent(LikedActivity.this, DynamicDetailActivity.class);
                            intent.putExtra("data", data.feed);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liked_new;
    }


    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }
}
