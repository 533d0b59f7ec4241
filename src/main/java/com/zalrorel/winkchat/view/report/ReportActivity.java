/*
 * Presents a report screen for a user, room or family. The reasons come from the global Config and
 * are filtered by the scene and chat-room flag that arrive in the intent. The intent extras are
 * read in monCreate before initTitle and initView, because both depend on scene. The user picks
 * one reason in ReportAdapter and submits it with rxReport, and on success the list is swapped for
 * a result view. Reasons the adapter treats as links instead open UserFeedbackActivity with the
 * same extras plus the reason id.
 */
package com.zalrorel.winkchat.view.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout;
import com.zalrorel.winkchat.utils.JumpUtilKt;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.toast.IToast;
import com.zalrorel.winkchat.view.user.UserFeedbackActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {

    private RecyclerView content;
    private ReportAdapter adapter;

    private String account;
    private long sceneId;
    private String scene;
    private boolean isChatRoom;

    /**
     * Extra keys shared with UserFeedbackActivity; reason_key is only written onto that forwarded
     * intent.
     */
    public static final String account_key = "account_key";
    public static final String scene_id_key = "scene_id";
    public static final String scene_key = "scene_key";
    private View contentLayout;
    private View reportResult;
    private TextView title;

    public static final String reason_key = "reason_key";

    public static final String isChatRoom_key = "isChatRoom";

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }


    @Override
    protected void monCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this, true);
        super.monCreate(savedInstanceState);

        // When an extra is absent, sceneId falls back to 0 and isChatRoom to false. Builder always
        // writes account, using "" in place of null.
        account = getIntent().getStringExtra(account_key);
        sceneId = getIntent().getLongExtra(scene_id_key, 0);
        scene = getIntent().getStringExtra(scene_key);
        isChatRoom = getIntent().getBooleanExtra(isChatRoom_key, false);
        // initTitle must run first: it assigns the title field that the submit callback writes to
        // after a successful report.
        initTitle();
        initView();
    }

    private void initView() {
        contentLayout = findViewById(R.id.content_view);
        reportResult = findViewById(R.id.result_alert);

        content = findViewById(R.id.content);

        // Without a loaded config there are no reasons to show, so the screen closes; the return
        // stops the rest of the setup.
        if (Config.getConfig() == null || Config.getConfig().getResult() == null) {
            IToast.show(this, getString(R.string.App_DataExceptionLoginAndTryAgainLater));
            finish();
            return;
        }

        // A "family" scene is checked before isChatRoom, so it wins. Example: for reasons with
        // flags 1, 2, 3 and 4, family keeps 4, a chat room keeps 2 and 3, and anything else keeps
        // 1 and 3.
        List<Config.result.ReportReasonBean> list = new ArrayList<>();
        for (Config.result.ReportReasonBean bean : Config.getConfig().getResult().getReport_reason()) {
            if ("family".equals(scene)) {//族会
                if (bean.flag == 4) {
                    list.add(bean);
                }
            } else if (isChatRoom) {//聊天室
                if (bean.flag == 2 || bean.flag == 3) {
                    list.add(bean);
                }
            } else {//用户
                if (bean.flag == 1 || bean.flag == 3) {
                    list.add(bean);
                }
            }
        }

        adapter = new ReportAdapter(this, list);
        content.setLayoutManager(new LinearLayoutManager(this));
        content.setAdapter(adapter);
        content.addItemDecoration(new ItemDividerLinearLayout(Color.parseColor("#f6f6f6"), ScreenUtil.dip2px(this, 1)));

        findViewById(R.id.submit).setOnClickListener(v -> submit());

        adapter.setOnItemClickCallBack(new ReportAdapter.OnItemClickCallBack() {
            @Override
            public void onItemClick(Config.result.ReportReasonBean bean) {
                Intent intent = new Intent(ReportActivity.this, UserFeedbackActivity.class);
                intent.putExtra(account_key, account);
                intent.putExtra(scene_id_key, sceneId);
                intent.putExtra(scene_key, scene);
                intent.putExtra(reason_key, bean.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        // -1 means nothing is selected, so the tap is ignored.
        int selectId = adapter.getReportId();

        if (selectId == -1) return;

        HttpExtendsKt.getIPost().rxReport(account, selectId, scene, sceneId, "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Integer>(this) {
                    @Override
                    public void onSuccess(Integer data) {
                        // On success the reason list is hidden and the result alert is shown in
                        // its place, with a changed title.
                        contentLayout.setVisibility(View.GONE);
                        reportResult.setVisibility(View.VISIBLE);
                        title.setText(getString(R.string.Dynamic_ReportSucces));
                    }
                });
    }


    private void initTitle() {
        title = findViewById(R.id.tvTitle);

        ImageView ringImg = findViewById(R.id.ivRight);
        ringImg.setImageResource(R.mipmap.icon_shuoming_change_ring);
        ringImg.setOnClickListener(v -> {
            // Opens the report help page in the app's web view.
            JumpUtilKt.jumpWebViewActivity(ReportActivity.this, getString(R.string.Report_tips), "https://assets.helpdocs.example/h5/doc/report.html");
        });

        View ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());

        TextView alertTv = findViewById(R.id.alert);
        // The title and alert text follow the scene string, while the reason filter follows
        // isChatRoom, so the two are set independently. Any scene other than "family" or "room",
        // including null, is treated as a user report.
        if ("family".equals(scene)) {
            title.setText(R.string.Live_reportRoom);
            alertTv.setText(R.string.xztsyy_qxzjbjzdyy);
        } else if ("room".equals(scene)) {
            title.setText(R.string.Live_reportRoom);
            alertTv.setText(R.string.Dynamic_ReportRoomTitle);
        } else {//用户
            alertTv.setText(R.string.Dynamic_ReportTitle);
            title.setText(R.string.Dynamic_UserReport);
        }
    }

    /**
     * Collects the values for the report screen, and build writes all four as extras under the
     * keys ReportActivity reads.
     */
    public static class Builder {
        private String account;
        private long sceneId;
        private String scene;
        private boolean isChatRoom;

        public boolean isChatRoom(boolean isChatRoom) {
            return this.isChatRoom;
        }

        public Builder setChatRoom(boolean chatRoom) {
            isChatRoom = chatRoom;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }


        public Builder setSceneId(long sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, ReportActivity.class);
            // A null account is written as "" so that the receiving screen never reads null.
            intent.putExtra(account_key, account == null ? "" : account);
            intent.putExtra(scene_id_key, sceneId);
            intent.putExtra(scene_key, scene);
            intent.putExtra(isChatRoom_key, isChatRoom);

            return intent;
        }
    }
}
