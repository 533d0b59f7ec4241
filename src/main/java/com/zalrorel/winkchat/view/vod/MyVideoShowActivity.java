/*
 * Plays the logged-in user's own moments in a video player view and lets the user delete or
 * download the video on screen. On creation it fills the header from the stored user profile,
 * reads the starting index from the PLAY_ID extra, then fetches up to 100 moments and hands them
 * to the player. The player reports each position it starts loading through startLoad, which keeps
 * curIndex on the visible video, and the delete and save buttons act on that index. loadComplete
 * and monResume start playback only while isBackgroundStop and isShowDialogVideoStop are both
 * false.
 */
package com.zalrorel.winkchat.view.vod;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.manager.UploadVideoManager;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.UserInfoBean;
import com.zalrorel.winkchat.model.beans.wapper.DeleteMomentWarpper;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.VideoUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.alert.AlertDialog;
import com.zalrorel.winkchat.view.iwidget.VipHeadView;
import com.zalrorel.winkchat.view.iwidget.WCVideoPlayView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyVideoShowActivity extends BaseActivity implements View.OnClickListener, WCVideoPlayView.WCVideoCallback {
    /**
     * Intent extra key for the starting index into the fetched list; monCreate reads it with a
     * default of 0.
     */
    public static String PLAY_ID = "playingId";

    /**
     * Static, so every instance shares it; while it is true, neither loadComplete nor monResume
     * starts playback.
     */
    private static boolean isShowDialogVideoStop = false;

    /**
     * Index of the video on screen; it starts from the intent, then startLoad updates it and
     * delCallback adjusts it after a delete.
     */
    private int curIndex;
    /**
     * True from monPause until the next monResume, so a video that finishes loading in the
     * background is not started.
     */
    private boolean isBackgroundStop;
    private WCVideoPlayView wcVideoView;
    private UserInfoBean.ResultBean curUser;
    private List<Moment.result> videoList;
    private AlertDialog myDialog;
    /**
     * Id of the moment whose delete request is in flight, kept so delCallback can find the item by
     * id even if the list has shifted.
     */
    private long currDelMomentId;
    /**
     * The layout is set instead with setContentView in monCreate.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);

        setContentView(R.layout.activity_my_video_show);
        wcVideoView = findViewById(R.id.wc_video_view);
        wcVideoView.setVideoCallback(this);

        findViewById(R.id.vod_display_back_portrait).setOnClickListener(this);
        findViewById(R.id.capture_del).setOnClickListener(this);
        findViewById(R.id.capture_save).setOnClickListener(this);
        findViewById(R.id.vod_friend_add_btn).setVisibility(View.GONE);

        // The header is filled before the moment request, so it shows while the list is still
        // loading.
        updateInfo();

        videoList = new ArrayList<>();
        Intent intent = getIntent();
        curIndex = intent.getIntExtra(PLAY_ID, 0);

        getMyMoment();
    }

    /**
     * Requests moments from offset 0 with a limit of 100 for the logged-in user, or with an empty
     * user id when logged out; a failed request is ignored and videoList stays empty.
     */
    private void getMyMoment(){
        HttpExtendsKt.getIPost()
                .getMoments(UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED ? UserManager.getInstance().getUserId() : "", 0L, 100).enqueue(new Callback<Moment>() {
            @Override
            public void onResponse(Call<Moment> call, Response<Moment> response) {
                if (isFinishing()) return;
                if(response.body() != null) {
                    Moment myMoment = response.body();
                    videoList = myMoment.getResult();
                    // The starting index is checked against the returned size, so with 5 videos
                    // and PLAY_ID 7 the player gets no data.
                    if(videoList != null && videoList.size() > 0 && curIndex < videoList.size()){
                        wcVideoView.setMomentData(videoList, curIndex);
                    }
                }
            }

            @Override
            public void onFailure(Call<Moment> call, Throwable t) {

            }
        });
    }

    private void updateInfo() {
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED) {
            curUser = UserInfo.castToUserInfoBean(UserManager.getInstance().getUserInfo()).getResult();
        }

        // curUser stays null when logged out, so the header keeps its layout defaults.
        if(curUser != null){
                if (curUser.getPhoto() != null) {
                    String photo = curUser.getPhoto().getSmall_url();
                    ((VipHeadView) findViewById(R.id.vod_title_avater)).setData(photo == null ? "" : photo, curUser.isVip(), curUser.viplvl, curUser.isOnline());
                }

                String photo = curUser.getCc();
                if (photo != null && !"".equals(photo)){
                    ViewExtendFunKt.loadGq((ImageView) findViewById(R.id.country_flag), photo, true);
                }

                // Each part is added only when positive and keeps a trailing space: age 25, height
                // 170 and weight 0 give "25 170cm ".
                String age = "";
                age = (curUser.getAge() > 0 ? curUser.getAge()+" " : "");
                age += (curUser.getHeight() > 0 ? curUser.getHeight()+"cm " : "");
                age += (curUser.getWeight() > 0 ? curUser.getWeight()+"kg " : "");
                ((TextView) findViewById(R.id.found_show_age)).setText(age);

                ((TextView) findViewById(R.id.vod_title_name)).setText(curUser.getName());

                // A gender of 1 shows vod_m_icon; any other value, including 0, shows vod_wm_icon
                // instead.
                int gender = curUser.getGender();
                findViewById(R.id.vod_m_icon).setVisibility(gender == 1 ? View.VISIBLE : View.GONE);
                findViewById(R.id.vod_wm_icon).setVisibility(gender == 1 ? View.GONE : View.VISIBLE);
                }

        if (curUser != null) {
            ((TextView)findViewById(R.id.vod_title_name)).setText(curUser.getName());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vod_display_back_portrait:
                finish();
                break;
            case R.id.capture_del: {
                // Bounds are checked before the dialog is built, so a tap before the list arrives
                // does nothing.
                if(videoList != null && curIndex >= 0 && curIndex < videoList.size() && videoList.get(curIndex) != null){
                    myDialog = new AlertDialog(this).builder();
                    myDialog.setGone().setTitle(getString(R.string.Common_Tips))
                            .setMsg(getString(R.string.Discover_SureToDeleteVideo))
                            .setNegativeButton(getString(R.string.Common_Cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setPositiveButton(getString(R.string.Common_Sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // curIndex is read again at confirm time, and the id must be a
                                    // numeric string, otherwise parseLong throws.
                                    long delId = Long.parseLong(videoList.get(curIndex).getId());
                                    currDelMomentId = delId;
                                    HttpExtendsKt.getIPost().deleteMoment(delId).enqueue(delCallback);
                                }
                            });

                    myDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    myDialog.show();
                }
            }
            break;
            case R.id.capture_save:{
                // The save button only acts when the current item has a video with a non-null URL,
                // which is trimmed before being handed to VideoUtil.down.
                if(videoList != null && videoList.size() > curIndex && videoList.get(curIndex) != null && videoList.get(curIndex).getVideo() != null){
                    String url = videoList.get(curIndex).getVideo().getUrl();
                    if(url != null){
                        url = url.trim();
                        VideoUtil.down(this, url);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void monBackPressed() {
        super.monBackPressed();
    }

    @Override
    public void monDestroy() {
        super.monDestroy();
        wcVideoView.monDestroy();
    }

    @Override
    protected void monResume() {
        super.monResume();
        // Playback resumes only if monPause stopped it, so the first resume after creation leaves
        // starting to loadComplete.
        if(isBackgroundStop && !isShowDialogVideoStop ) wcVideoView.start();
        isBackgroundStop = false;
    }

    @Override
    protected void monPause() {
        super.monPause();
        wcVideoView.pause(false);
        // Set after pausing, so a loadComplete that arrives while paused does not restart the
        // video.
        isBackgroundStop = true;
    }

    @Override
    public void loadComplete() {
        if(!isBackgroundStop && !isShowDialogVideoStop)
        wcVideoView.start();
    }

    @Override
    public void startLoad(int position) {
        // Called by the player when it begins loading a position, keeping delete and save aimed at
        // the visible video.
        this.curIndex = position;
    }

    /**
     * Shared handler for deleteMoment replies; it does nothing when the reply is unsuccessful, has
     * no body, or isOk is false.
     */
    Callback<DeleteMomentWarpper> delCallback = new Callback<DeleteMomentWarpper>() {
        @Override
        public void onResponse(Call<DeleteMomentWarpper> call, Response<DeleteMomentWarpper> response) {
            if (isFinishing()) return;
            if (!response.isSuccessful() || response.body() == null || !response.body().isOk()) return;
            // The removed item is located by id rather than by curIndex, because the player may
            // have moved on while the request was running.
            int delIndex = -1;
            for (int i = 0; i < videoList.size(); i++) {
                Moment.result item = videoList.get(i);
                if (item != null && String.valueOf(currDelMomentId).equals(item.getId())) {
                    delIndex = i;
                    break;
                }
            }
            if (delIndex >= 0) {
                videoList.remove(delIndex);
                // Removing an item before the current one shifts it down: with curIndex 3,
                // removing index 1 makes curIndex 2, so the same video stays current.
                if (delIndex < curIndex) curIndex--;
            }
            // UploadVideoManager is told of the delete even when the id was not found in the local
            // list.
            UploadVideoManager.getInstance().delVideo(currDelMomentId);

            if(videoList.size() > 0){
                // Deleting the last item while it is current leaves curIndex equal to the new
                // size, so playback wraps to index 0; an emptied list closes the screen.
                if(curIndex >= videoList.size()) curIndex = 0;
                wcVideoView.setMomentData(videoList, curIndex);
            }else{
                finish();
            }
        }

        @Override
        public void onFailure(Call<DeleteMomentWarpper> call, Throwable t) {

        }
    };
}
