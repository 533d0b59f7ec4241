/*
 * Shows the signed-in user's notifications as a paged list that is loaded from the server. Each
 * notification is joined to the sender's profile through its from_id. A pull down reloads from
 * cursor 0, and a pull up loads the page after last_id. Every page passes through getData, which
 * updates the shared datas list, userInfoMap and last_id. Tapping a row fetches its detail and
 * opens either the feed screen or the comment screen, depending on the detail's shape and the
 * row's scene. Tapping an avatar opens that user's profile.
 */
package com.zalrorel.winkchat.view.msg.item;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Notification;
import com.zalrorel.winkchat.model.beans.NotificationDetail;
import com.zalrorel.winkchat.model.beans.NotificationSlice;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity;
import com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity;
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.adapter.CommentAdapter;
import com.zalrorel.winkchat.view.user.UserInfoActivity;
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity {
    private LTRecyclerView recyclerView;
    private CommentAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged is what updates the rows.
     */
    private List<Notification> datas;
    /**
     * Users by id, built up across pages and dropped on a refresh so that stale profiles do not
     * survive a reload.
     */
    private Map<String,UserInfo> userInfoMap;

    /**
     * A page that returns at least this many items keeps bottom loading enabled; a shorter page is
     * treated as the last one.
     */
    private static final int page_size = 30;
    /**
     * Paging cursor holding the id of the last notification received; 0 asks for the first page.
     */
    private long last_id = 0;
    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }


    @Override
    protected void monCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this, true);
        super.monCreate(savedInstanceState);
        initTitle();
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        datas = new ArrayList<>();
        // The cast holds because datas was just created as an ArrayList.
        adapter = new CommentAdapter(this, (ArrayList<Notification>) datas);
        adapter.setOnRvItemClickListener((view, pos) -> {
            // Guards against a position that is no longer in the list, for example after a refresh
            // has cleared it.
            if (pos >= datas.size()){
                return;
            }
            Notification notification = datas.get(pos);
            // The row's scene goes along so that getDetail can check it against the kind of detail
            // that comes back.
            getDetail(notification.scene, notification.id);
        });

        adapter.setAvatarClick(pos -> {
            if (pos >= datas.size()){
                return;
            }
            final Notification notification = datas.get(pos);
            UserInfo data = notification.userInfo;
            // userInfo stays null when the page's users list had no entry for the notification's
            // from_id.
            if (data == null){
                return;
            }
            startActivity(new UserInfoActivity.Builder()
                    .setAccount(data.id).build(CommentActivity.this));
        });

        recyclerView.setOnUpAndDownListener(new OnUpAndDownListener() {
            @Override
            public void up() {
                // Pulling up continues from the cursor, while pulling down passes 0, which getData
                // treats as a full refresh.
                getData(last_id);
            }

            @Override
            public void down() {
                getData(0);
            }
        });
        recyclerView.setAdapter(adapter);
       recyclerView.getRecyclerView().addItemDecoration(
                new ItemDividerLinearLayout(Color.parseColor("#EFEFEF"), ScreenUtil.dip2px(this,1),ScreenUtil.dip2px(this,10),0));
        // last_id is still 0 here, so the first call loads the first page.
        getData(last_id);

        ImageView imagView = findViewById(R.id.empty_img);
        TextView emptyText = findViewById(R.id.empty_text);
        imagView.setImageResource(R.mipmap.comment_empty);
        emptyText.setText(R.string.UserInfo_NoCommentToYou);

    }


    private void initTitle() {
        TextView title = findViewById(R.id.tvTitle);
        title.setText(R.string.Dynamic_Comment);

        View ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());
    }


    private void getData(long id){
        // The request runs on the io scheduler and is observed on the main thread, so onSuccess
        // can touch views and the adapter directly. The first argument is passed exactly as
        // written.
        HttpExtendsKt.getIPost().getNotification("[1,3]", id, page_size)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<NotificationSlice>(this) {
            @Override
            public void onSuccess(NotificationSlice bean) {
                // A page is used only when both lists are present; otherwise both refresh
                // indicators are simply turned off.
                if (bean.data != null && bean.users != null) {
                    // For a refresh the old rows and user map are cleared before the new page is
                    // added, so nothing is listed twice.
                    if (id == 0){
                        datas.clear();
                        userInfoMap = null;
                        recyclerView.setTopRefresh(false);
                    }

                    // Example: 30 items returned gives 30 <= 30, so bottom loading stays on; 12
                    // items turns it off.
                    recyclerView.setBottomRefresh(page_size <= bean.data.size());

                    if (userInfoMap == null){
                        userInfoMap = new HashMap<>(bean.users.size());
                    }
                    // Users from later pages are merged in, and a repeated id replaces the earlier
                    // entry.
                    for (int i = 0 ; i < bean.users.size(); i ++){
                        userInfoMap.put(bean.users.get(i).id, bean.users.get(i));
                    }

                    for (Notification notification:bean.data){
                        notification.userInfo = userInfoMap.get(notification.from_id);
                    }
                    datas.addAll(bean.data);

                    adapter.notifyDataSetChanged();
                    // An empty page leaves last_id unchanged, so the next pull up asks with the
                    // same cursor again.
                    if (!bean.data.isEmpty()){
                        last_id = bean.data.get(bean.data.size() - 1).id;
                    }
                } else {
                    recyclerView.setBottomRefresh(false);
                    recyclerView.setTopRefresh(false);
                }
            }
        });
    }

    /**
     * 直接跳转详情
     */
    private void getDetail(int scene,long id) {
        // The detail must carry both a comment and a feed, or the tap does nothing.
        HttpExtendsKt.getIPost().getNotificationDetail(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<NotificationDetail>(this) {
            @Override
            public void onSuccess(NotificationDetail bean) {
                if (bean.comment != null && bean.feed != null) {
                    // With no reply the detail opens the feed screen, but only when the row's
                    // scene is 3. Any other scene returns without navigating.
                    if (bean.reply == null){  //说明是动态被评论
                        if (scene != 3){
                            return;
                        }
                        Intent intent = new Intent(CommentActivity.this, DynamicDetailActivity.class);
                        // The comment id goes under "jump_comment" and the whole feed under
                        // "data", the keys DynamicDetailActivity reads.
                        intent.putExtra("jump_comment",bean.comment.id);
                        intent.putExtra("data", bean.feed);
                        startActivity(intent);
                    }else{//说明是评论被回复
                        // With a reply the detail opens the comment screen, but only when the
                        // row's scene is 4. A mismatch returns silently.
                        if (scene != 4){
                            return;
                        }
                        Intent intent = new Intent(CommentActivity.this, CommentDetailActivity.class);
                        intent.putExtra(CommentDetailActivity.getCOMMENT(), bean.comment);
                        intent.putExtra(CommentDetailActivity.getFEED_ID(), bean.feed.id);
                        intent.putExtra(CommentDetailActivity.getFEED_USER(), bean.feed.user_id);
                        intent.putExtra(CommentDetailActivity.getJUMP_COMMENT(), bean.reply.id);
                        intent.putExtra(CommentDetailActivity.getFeed_details(), bean.feed);
                        startActivity(intent);
                    }
                }

            }
        });
    }

}
