/*
 * Lets the user compose a post from text plus either up to nine photos or exactly one video, then
 * uploads the media and publishes it. On start it loads posting settings (private-photo limit and
 * a type-1 rule); the SelectImgAdapter2 callbacks open camera, album or video pickers, and
 * onActivityResult feeds the returned paths into the adapter while setting currSelectType. When
 * the right title button is tapped, publish() chooses a path from currSelectType: text only, a
 * compressed and uploaded video, or photos that are compressed and uploaded one by one. Each path
 * ends in publish(String, String, String, String) with the collected ids. currSelectType,
 * noLocation/selectPoi and currSelectPrivatePaths are shared between the picker callbacks and
 * publish().
 */
package com.zalrorel.winkchat.view.dynamic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.ShowPhoto;
import com.zalrorel.winkchat.model.beans.PartSetting;
import com.zalrorel.winkchat.model.beans.Place;
import com.zalrorel.winkchat.model.beans.PublishResult;
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.MultiPartUtil;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.MD5;
import com.zalrorel.winkchat.utils.MediaPathUtil;
import com.zalrorel.winkchat.utils.SelectPhotoUtilKt;
import com.zalrorel.winkchat.utils.SelectVideoUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.UmengEventBean;
import com.zalrorel.winkchat.utils.VideoUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.dynamic.adapter.DynamicItemTouch;
import com.zalrorel.winkchat.view.dynamic.adapter.SelectImgAdapter2;
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog;
import com.zalrorel.winkchat.view.dynamic.dialog.SelectPhotoOrVideoDialog;
import com.zalrorel.winkchat.view.iwidget.editfilter.MaxLengthFilter;
import com.zalrorel.winkchat.view.media.CameraXActivity;
import com.zalrorel.winkchat.view.toast.IToast;
import com.zalrorel.winkchat.view.video.VideoPlayFragment;
import com.previewlibrary.GPreviewBuilder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.Luban;

/**
 * 发表文字动态页面
 */
public class WriteDynamicActivity extends BaseActivity implements View.OnClickListener, SelectImgAdapter2.SelectImgCallback, EasyPermissions.PermissionCallbacks {


    /**
     * Static entry point read only in publish() to tag the analytics event; it has to be set
     * before this screen starts, and when it matches none of home, myInfo or myDynamic no event is
     * sent.
     */
    public static PublishIn publishIn;//分别对应：首页、我的-个人主页、我的-我的动态
    /**
     * Result code that onActivityResult routes to handlerSelectPhoto.
     */
    private static final int REQUEST_SELECT_PHOTO = 0x101;//选择图片
    private static final int REQUEST_SEARCH_LOCATION = 0x102;//搜索地址



    /**
     * Passed to the camera screen as its maximum recording length, and to VideoUtil.zipVideo as
     * the end of the range that starts at 0.
     */
    public static final int video_max_length = 60;//选择视频最长为60
    /**
     * Passed to the camera as its minimum length; videos that are shot or picked are also rejected
     * separately when VideoUtil.getMediaLength returns less than 3000.
     */
    public static final int video_min_length = 3;//选择视频最短为3
    public static final int REQUEST_TAKE_PHOTO_OR_VIDEO = 0x166;//既可以拍摄图片也可以拍摄视频
    public static final int REQUEST_TAKE_PHOTO = 0x60;//相机 拍摄图片
    public static final int REQUEST_TAKE_VIDEO = 0xE6;//相机 拍摄视频
    public static final int REQUEST_SELECT_VIDEO = 0X2FD;//选择视频
    public static final int READ_WRITE_TAKE_PHOTO = 0x1BE;//权限
    public static final int READ_WRITE_TAKE_VIDEO = 0x1BF;
    public static final int READ_WRITE_TAKE_VIDEO_PHOTO = 0x1BD;//合包权限
    public static final int READ_WRITE_PHOTO = 0x31A;
    public static final int READ_WRITE_VIDEO = 0x1BC;//选择视频
    /**
     * Button that switches the adapter in and out of private-photo edit mode; editPrivateAlert
     * shows the matching hint text.
     */
    private TextView editPrivate;
    private TextView editPrivateAlert;
    private View editPrivateLayout;

    private EditText inputContent;
    private RecyclerView imgContent;
    private SelectImgAdapter2 adapter;
    private String poi;
    //最大的私密照片设置张数
    private int private_limit;
    private TextView limitAlert;
    private SelectPhotoOrVideoDialog selectPhotoOrVideoDialog;
    /**
     * While true, publish() sends no place; handlerPoiResult is the only code that changes it.
     */
    private boolean noLocation = true;
    /**
     * Read by publish() only when noLocation is false, so it must be set whenever noLocation
     * becomes false.
     */
    private PoiItem selectPoi;
    //当前选择动态类型 0：未选择状态 1：图片 2：视频
    private int currSelectType = 0;
    /**
     * Paths the adapter last reported as private; publish() turns them into positions in the
     * upload order.
     */
    private List<String> currSelectPrivatePaths;
    private BottomListDialog bottomListDialog;
    //是否在预览视频
    private boolean previewVideoing;
    private Dialog dialog;

    /**
     * First settings rule whose type is 1; it stays null when the settings have no such rule or
     * the request fails.
     */
    private PartSetting.Rule rule;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_dynamic;
    }

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        // Status bar dark mode is set before the base class builds the screen.
        StatusBarUtil.darkMode(this, true);
        super.monCreate(savedInstanceState);
        initTitle();
        initView();
        //查询配置
        HttpExtendsKt.getIPost().getPartSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<PartSetting>(this) {

                    @Override
                    public void onSuccess(PartSetting partSetting) {
                        poi = partSetting.default_poi;
                        private_limit = partSetting.private_limit;
                        // The adapter is built in initView, which has already run, so this pushes
                        // the loaded limit to it in place of the 0 it got at creation.
                        if (adapter != null) {
                            adapter.setMaxPrivateSize(private_limit);
                        }
                        // The branch chooses visibility from private_limit and fills the hint with
                        // private_cond, but the two lines after it then hide both views whatever
                        // branch ran, while the limit still reaches the adapter.
                        if (private_limit > 0) {
                            limitAlert.setVisibility(View.GONE);
                            editPrivateLayout.setVisibility(View.VISIBLE);
                        } else {
                            limitAlert.setVisibility(View.VISIBLE);
                            limitAlert.setText(String.format(getString(R.string.FeedCreat_DontSetPrivate), partSetting.private_cond));
                            editPrivateLayout.setVisibility(View.GONE);
                        }
                        //私密照片提示与编辑入口始终隐藏
                        limitAlert.setVisibility(View.GONE);
                        editPrivateLayout.setVisibility(View.GONE);
                        //保存当前发帖规则
                        if (partSetting.rules != null) {
                            // Stops at the first type-1 rule, so later rules of that type are
                            // ignored.
                            for (int i = 0; i < partSetting.rules.size(); i++) {
                                if (partSetting.rules.get(i).type == 1) {//1：动态规则
                                    rule = partSetting.rules.get(i);
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    private void initTitle() {

        // Title bar views are looked up through the R class of another package, not this module's
        // R.
        View ivBack = findViewById(com.cuechat.voice.group.R.id.ivBack);
        ivBack.setVisibility(View.GONE);
        TextView tvLeft = findViewById(com.cuechat.voice.group.R.id.tvLeft);
        TextView tvTitle = findViewById(com.cuechat.voice.group.R.id.tvTitle);
        tvTitle.getPaint().setFakeBoldText(true);
        TextView tvRight = findViewById(com.cuechat.voice.group.R.id.tvRight);

        tvLeft.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.Publish_publishDynamics);
        tvLeft.setText(R.string.Common_Cancel);
        tvLeft.setTextColor(Color.parseColor("#999999"));
        tvLeft.setOnClickListener(this);
        tvRight.setText(R.string.Publish_publish);
        tvRight.setOnClickListener(this);
    }

    /**
     * Binds the views, creates the media grid and sets up the text input; it runs before the
     * settings response, so private_limit is still 0 here.
     */
    private void initView() {
        editPrivateAlert = findViewById(R.id.edit_private_alert);
        editPrivateLayout = findViewById(R.id.edit_private_layout);
        editPrivate = findViewById(R.id.edit_private);
        editPrivate.setOnClickListener(this);
        limitAlert = findViewById(R.id.private_alert);
        inputContent = findViewById(R.id.input_content);
        imgContent = findViewById(R.id.img_content);
        // The adapter holds at most 9 items; with the 3-column grid below, a full selection fills
        // three rows.
        adapter = new SelectImgAdapter2(this, 9);
        adapter.setMaxPrivateSize(private_limit);
        imgContent.setLayoutManager(new GridLayoutManager(this, 3));
        imgContent.setAdapter(adapter);
        adapter.setCallback(this);
        // Attaches DynamicItemTouch so touch gestures on grid items are handled by that helper
        // acting on the adapter.
        new ItemTouchHelper(new DynamicItemTouch(adapter)).attachToRecyclerView(imgContent);
        // Text input is capped at 1000 through MaxLengthFilter.
        inputContent.setFilters(new InputFilter[]{
                new MaxLengthFilter(1000)});
        //支持文本内容 滚动
        inputContent.setOnTouchListener((v, event) -> {
            if (!inputContent.canScrollVertically(1) && !inputContent.canScrollVertically(-1)) {
                return false;
            } else {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        // Left title button asks to discard, right title button validates and then publishes, and
        // the private button toggles private selection.
        int id = v.getId();
        if (id == com.cuechat.voice.group.R.id.tvLeft) {
            cancel();
        } else if (id == com.cuechat.voice.group.R.id.tvRight) {
            if (!checkParams()) {
                return;
            }
            if (!checkRule()) {
                return;
            }
            publish();
        } else if (id == R.id.edit_private) {
            // Private marking needs at least 3 items, the same limit at which onDataSizeChange
            // clears an existing private selection.
            if (adapter.getPaths().size() < 3) {
                IToast.show(this, getString(R.string.FeedCreat_PrivateSetTips));
                return;
            }
            // Toggles edit mode; entering it shows private_limit in the hint, for example a limit
            // of 2 is formatted into AlbumBrowser_FeedSettingPrivateTips.
            if (adapter.isEditPrivate()) {
                editPrivate.setText(getString(R.string.Info_SetPrivatePhoto));
                adapter.setEditPrivate(false);
                editPrivateAlert.setText(getString(R.string.FeedCreat_PrivateSetTips));
            } else {
                editPrivate.setText(getString(R.string.Album_PrivateButtonDone));
                editPrivateAlert.setText(String.format(getString(R.string.AlbumBrowser_FeedSettingPrivateTips), private_limit));
                adapter.setEditPrivate(true);
            }
        }
    }

    /**
     * Kept as a field so the dialog's own button lambdas can dismiss it.
     */
    private Dialog confirmDialog;

    /**
     * An empty draft (no media and no text) closes at once; otherwise a confirmation dialog is
     * shown and only its confirm button finishes the activity.
     */
    private void cancel() {
        if (adapter.getPaths().isEmpty() && inputContent.getText().length() == 0) {
            finish();
            return;
        }
        confirmDialog = DialogUtil.createIosDialog(this, getString(R.string.Publish_GoWayPublish), getString(R.string.Publish_GoWayPublishTip), getString(R.string.Common_Cancel),
                view -> {//取消
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                }, getString(R.string.Common_Sure), view -> {//确定
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    finish();
                }, true, true, R.color.color_grey_999999, R.color.color_ff1185ff);
        confirmDialog.show();
    }

    /**
     * A POI without coordinates counts as a location only when its direction is "default" and it
     * has both a city name and an ad code; direction "no" clears the location, and any other
     * direction leaves the previous state as it is. A POI with coordinates is always taken.
     */
    private void handlerPoiResult(PoiItem poiItem) {
        if (poiItem.getLatLonPoint() == null) {
            if ("default".equals(poiItem.getDirection()) && !TextUtils.isEmpty(poiItem.getCityName())
                    && !TextUtils.isEmpty(poiItem.getAdCode())) {
                noLocation = false;
                selectPoi = poiItem;
            } else if ("no".equals(poiItem.getDirection())) {
                noLocation = true;
            }
        } else {
            noLocation = false;
            selectPoi = poiItem;
        }
    }

    /**
     * 检测发表内容参数
     */
    private boolean checkParams() {
        // Publishing is refused only when there is neither media nor text; either one on its own
        // is enough.
        if (adapter.getPaths().isEmpty() && inputContent.length() == 0) {
            IToast.show(WriteDynamicActivity.this, getString(R.string.Publish_NoContentTip));
            return false;
        }
        return true;
    }

    private boolean checkRule() {
        return true;
    }

    /**
     * Logs the entry point, shows a loading dialog, builds the place, then takes one of three
     * upload paths chosen by whether media exists and by currSelectType.
     */
    private void publish() {
        if (publishIn == PublishIn.home) {
            UmengDiyEventUtilKt.actionEvent(this, "btn_issue_moments", new UmengEventBean("发布位置", "首页"));
        } else if (publishIn == PublishIn.myInfo) {
            UmengDiyEventUtilKt.actionEvent(this, "btn_issue_moments", new UmengEventBean("发布位置", "个人主页"));
        } else if (publishIn == PublishIn.myDynamic) {
            UmengDiyEventUtilKt.actionEvent(this, "btn_issue_moments", new UmengEventBean("发布位置", "我的-我的动态"));
        }
        // The loading dialog cannot be cancelled, so it stays until a success or failure path
        // calls newHideLoading.
        Dialog loadingDlg = newShowLoading(getString(R.string.publish_posting));
        if (loadingDlg != null) {
            loadingDlg.setCancelable(false);
        }
        //处理地点参数
        Place place = null;
        // Latitude and longitude are filled only when the POI has coordinates, while city always
        // comes from the ad code; a "default" POI without coordinates therefore yields a place
        // with only city set.
        if (!noLocation) {
            place = new Place();
            if (selectPoi.getLatLonPoint() != null) {
                place.lat = selectPoi.getLatLonPoint().getLatitude();
                place.lng = selectPoi.getLatLonPoint().getLongitude();
            }
            place.city = selectPoi.getAdCode();
        }
        // One Gson instance serializes the place, the photo id list and the private id list for
        // this publish.
        Gson gson = new Gson();
        // No media: publish text and place right away, with no photo or video id.
        if (adapter.getPaths().isEmpty()) {
            publish(null, null, place == null ? null : gson.toJson(place), null);
        } else if (currSelectType == 2) {//只支持一个视频
            List<String> paths = adapter.getPaths();
            if (paths.isEmpty()) {
                return;
            }
            String path = paths.get(0);
            File file = new File(path);
            if (!file.exists()) {
                newHideLoading();
                return;
            }
            // Allows exactly one retry; onError clears it before recompressing, so a second
            // DURATION_EMPTY error is shown to the user.
            isFirstUpLoad = true;
            Place finalPlace = place;
            // Kept in a field so onError can hand the same callback to a second zipVideo call,
            // which then runs complete() again with the new output.
            cutVideoCallback = new VideoUtil.CutVideoCallback() {
                @Override
                public void complete(String videoPath) {
                    File videoFile = new File(videoPath);
                    HashMap<String, RequestBody> map = new HashMap<>();
                    // The MD5 of the compressed file goes in a "hash" form field next to the
                    // "video" file part.
                    String md5 = MD5.getStreamMD5(videoPath);
                    MultiPartUtil.putRequestBodyMap(map, "hash", md5);
                    MultipartBody.Part videoPart = MultipartBody.Part.createFormData("video", videoFile.getName(),
                            RequestBody.create(MediaType.parse("video/*"), videoFile));
                    HttpExtendsKt.getIPost().newUploadVideo(map, videoPart)
                            .flatMap(videoBeanNetResult -> {
                                if (!videoBeanNetResult.ok || videoBeanNetResult.result == null) {
                                    throw new IllegalStateException(videoBeanNetResult.description);
                                }
                                return Observable.just(videoBeanNetResult.result.id);
                            }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // The subscription is registered through add, which the base
                                    // activity provides.
                                    add(d);
                                }

                                @Override
                                public void onNext(Long result) {
                                    publish(null, result.toString(), finalPlace == null ? null : gson.toJson(finalPlace), null);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // If the first upload fails with the message "DURATION_EMPTY",
                                    // the original path is compressed again with the last flag
                                    // false and the same callback; any other error, or a failure
                                    // on the retry, hides loading and shows the message.
                                    if (isFirstUpLoad && "DURATION_EMPTY".equals(e.getMessage())) {
                                        isFirstUpLoad = false;
                                        VideoUtil.zipVideo(getMContext(), path, 0, video_max_length, false, cutVideoCallback);
                                    } else {
                                        newHideLoading();
                                        IToast.show(WriteDynamicActivity.this, e.getMessage());
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }

                @Override
                public void fail(Exception e) {
                    newHideLoading();
                    IToast.show(WriteDynamicActivity.this, e.getMessage());
                }
            };
            // First compression of the selected video, keeping the range from 0 to
            // video_max_length, with the last flag true.
            VideoUtil.zipVideo(this, path, 0, video_max_length, true, cutVideoCallback);

        } else {
            // Collects positions of private paths in the adapter order; for example paths [a, b,
            // c] with private [c] give indexs [2].
            List<Integer> indexs = new ArrayList<>();
            if (currSelectPrivatePaths != null) {
                for (int i = 0; i < adapter.getPaths().size(); i++) {
                    if (currSelectPrivatePaths.contains(adapter.getPaths().get(i))) indexs.add(i);
                }
            }
            Place finalPlace = place;
            // The whole path list is emitted once, compressed on IO by Luban, flattened into
            // files, wrapped as "photo" parts and uploaded one request per file.
            Observable.fromArray(adapter.getPaths())
                    .subscribeOn(Schedulers.io())
                    .map(list -> Luban.with(WriteDynamicActivity.this).ignoreBy(200).load(list).get())
                    .flatMap(Observable::fromIterable)
                    .flatMap(file -> Observable.just(MultipartBody.Part.createFormData("photo", file.getName(),
                            RequestBody.create(MediaType.parse("image/*"), file)))
                    )
                    .subscribeOn(Schedulers.io())
                    .flatMap(part -> HttpExtendsKt.getIPost().newUploadPhoto(part))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetResult<UpLoadPhotoBean>(WriteDynamicActivity.this) {

                        // Ids are appended as each upload succeeds and are read once the whole
                        // stream completes.
                        List<Long> ids = new ArrayList<>();

                        @Override
                        public void onSuccess(UpLoadPhotoBean upLoadPhotoBean) {
                            ids.add(upLoadPhotoBean.getId());
                        }

                        @Override
                        public void onComplete() {
                            // After every upload finishes, private positions are mapped to
                            // uploaded ids; for example ids [11, 12, 13] with indexs [2] give
                            // puids "[13]", and with no private positions puids stays null.
                            super.onComplete();
                            String puids = null;
                            if (indexs.size() > 0) {
                                List<Long> pids = new ArrayList<>();
                                for (int i = 0; i < indexs.size(); i++) {
                                    Integer integer = indexs.get(i);
                                    pids.add(ids.get(integer));
                                }
                                puids = gson.toJson(pids);
                            }
                            publish(gson.toJson(ids), null, finalPlace == null ? null : gson.toJson(finalPlace), puids);
                        }

                        @Override
                        public boolean onError(int code, Throwable e) {
                            newHideLoading();
                            return super.onError(code, e);
                        }
                    });
        }

    }

    private VideoUtil.CutVideoCallback cutVideoCallback;
    private boolean isFirstUpLoad;

    /**
     * 发表动态
     *
     * @param photoIds 多个图片上传id
     */
    private void publish(String photoIds, String videoId, String place, String puids) {
        HttpExtendsKt.getIPost().publishActivityOrDynamic(1, inputContent.getText().toString(), photoIds, videoId,
                place, null, puids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<PublishResult>(WriteDynamicActivity.this) {
                    @Override
                    public void onSuccess(PublishResult publishResult) {
                        // On success it marks the result OK, posts a NearbyRefreshListEvent so
                        // lists reload, hands the returned diamond value to MainHomeActivity,
                        // shows a toast and closes.
                        newHideLoading();
                        setResult(Activity.RESULT_OK);
                        RxBus2.getInstance().post(new NearbyRefreshListEvent());
                        MainHomeActivity.Companion.setPublishProfitDiamond(publishResult.diamond);
                        IToast.show(WriteDynamicActivity.this, getString(R.string.Publish_PublishSuccess));
                        finish();
                    }

                    @Override
                    public boolean onError(int code, Throwable e) {
                        newHideLoading();
                        // For code 400, COIN_LOW opens the pay dialog with 84, text or photo
                        // sensitivity opens a violation notice, and TWEET_DUPLICATED opens a
                        // repeat-post notice; returning true marks these as handled, and
                        // everything else goes to the default handler.
                        if (code == 400) {
                            if (e.getMessage().equalsIgnoreCase("COIN_LOW")) {
                                //发动态 钻石不足
                                DialogUtilKtKt.showBottomPayDialog(WriteDynamicActivity.this, 84);
                                return true;
                            } else if ((e.getMessage().equalsIgnoreCase("TEXT_SENSITIVE")) || (e.getMessage().equalsIgnoreCase("PHOTO_SENSITIVE"))) {
                                //发动态失败 图片或文本 敏感词
                                DialogUtil.showActionDialog(WriteDynamicActivity.this, getString(R.string.Dynamic_CommentViolate), getString(R.string.Common_Know));
                                return true;
                            } else if ((e.getMessage().equalsIgnoreCase("TWEET_DUPLICATED"))) {
                                DialogUtil.showActionDialog(WriteDynamicActivity.this, getString(R.string.Common_Tips),
                                        getString(R.string.UserInfo_RepetitivePublishDynamicTip), getString(R.string.Common_Know));
                                return true;
                            }
                        }
                        return super.onError(code, e);
                    }

                });
    }


    @Override
    public void monBackPressed() {
        // While the video preview is shown, the base handler pops it and the flag is cleared;
        // otherwise back behaves like the cancel button.
        if (previewVideoing) {
            super.monBackPressed();
            previewVideoing = false;
        } else {
            cancel();
        }
    }

    @Override
    protected void monDestroy() {
        // Each dialog is dismissed and its field cleared only when it is showing at destroy time.
        if (selectPhotoOrVideoDialog != null) {
            if (selectPhotoOrVideoDialog.isShowing()) {
                selectPhotoOrVideoDialog.dismiss();
                selectPhotoOrVideoDialog = null;
            }
        }
        if (bottomListDialog != null) {
            if (bottomListDialog.isShowing()) {
                bottomListDialog.dismiss();
                bottomListDialog = null;
            }
        }
        super.monDestroy();
    }


    //=============SelectImgAdapter2.SelectImgCallback Start===================
    @Override
    public void onSelect() {
        if (currSelectType == 0) {//未确认动态主题
            if (selectPhotoOrVideoDialog == null) {
                selectPhotoOrVideoDialog = new SelectPhotoOrVideoDialog(this);
                selectPhotoOrVideoDialog.setCallback(new SelectPhotoOrVideoDialog.Callback() {
                    @Override
                    public void onTake() {
                        takePhotoOrVideo();
                    }

                    @Override
                    public void onSelectPhoto() {
                        selectPhoto();
                    }

                    @Override
                    public void onSelectVideo() {
                        selectVideo();
                    }
                });
            }
            // Prevents showing the same dialog twice on repeated taps.
            if (selectPhotoOrVideoDialog.isShowing()) {
                return;
            }
            selectPhotoOrVideoDialog.show();
        }
        if (currSelectType == 1) {//图片
            if (bottomListDialog == null) {
                bottomListDialog = new BottomListDialog(this);
            }
            // The bottom list dialog is shared by photo and video mode, so its items and callback
            // are set again on every open so the other mode's callback is not left in place.
            bottomListDialog.setItemList(new int[]{R.string.Camera_PhotoMode, R.string.Publish_album});
            bottomListDialog.setCallback(index -> {
                if (index == 0) {
                    takePhoto();
                } else {
                    selectPhoto();
                }
            });
            bottomListDialog.show();
        }
        if (currSelectType == 2) {//视频
            if (bottomListDialog == null) {
                bottomListDialog = new BottomListDialog(this);
            }
            bottomListDialog.setItemList(new int[]{R.string.Discover_MomentPhoto, R.string.Chat_VideoType});
            bottomListDialog.setCallback(index -> {
                if (index == 0) {
                    takeVideo();
                } else {
                    selectVideo();
                }
            });
            bottomListDialog.show();
        }
    }

    @Override
    public void onDelete() {
        // Once the last item is removed, the type goes back to 0 and the cap back to 9, so the
        // next tap offers photo or video again.
        if (adapter.getPaths().isEmpty()) {
            currSelectType = 0;
            adapter.setMaxSize(9);
        }
    }

    @Override
    public void onItemClick(int position) {
        // In photo mode the gallery preview opens at the tapped position; in any other mode the
        // first path plays in VideoPlayFragment with 60 * 1000L as its length argument.
        if (currSelectType == 1) {
            ArrayList<ShowPhoto> showPhotos = new ArrayList<>();
            List<String> paths = adapter.getPaths();
            for (int i = 0; i < paths.size(); i++) {
                showPhotos.add(new ShowPhoto(paths.get(i)));
            }
            GPreviewBuilder.from(WriteDynamicActivity.this)
                    .setType(GPreviewBuilder.IndicatorType.Dot)
                    .setData(showPhotos)
                    .setCurrentIndex(position)
                    .start();
        } else {
            //预览视频
            if (adapter.getPaths().isEmpty()) {
                return;
            }
            VideoPlayFragment fragment = VideoPlayFragment.newInstance(adapter.getPaths().get(0), 60 * 1000L, "");
            // Added to the back stack so back pops the preview; monBackPressed relies on
            // previewVideoing being set right after this.
            getSupportFragmentManager().beginTransaction().addToBackStack("")
                    .replace(androidx.navigation.ui.R.id.container, fragment)
                    .commitAllowingStateLoss();
            previewVideoing = true;
        }
    }

    @Override
    public void onItemSetPrivate(List<String> selectedPaths) {
        // Stores the adapter's latest private selection for publish() to map into ids.
        currSelectPrivatePaths = selectedPaths;
    }

    @Override
    public void onDataSizeChange() {
        // Does nothing when private photos are not allowed; otherwise a selection under 3 items
        // clears all private marks, matching the minimum that edit_private checks.
        if (private_limit <= 0) {
            return;
        }
        if (adapter.getPaths().size() < 3) {
            adapter.clearSelect();
            currSelectPrivatePaths = null;
        }
    }

    //=============SelectImgAdapter2.SelectImgCallback End===================

    //拍摄照片
    @AfterPermissionGranted(READ_WRITE_TAKE_PHOTO)
    private void takePhoto() {
        // With storage and camera permissions, it opens the camera in photo-only mode; otherwise
        // it requests them under the same code so @AfterPermissionGranted calls this method again
        // after a grant.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(this, CameraXActivity.class).putExtra("record_video_key", false), REQUEST_TAKE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.publish_storage_camera_per),
                    READ_WRITE_TAKE_PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    //拍摄视频
    @AfterPermissionGranted(READ_WRITE_TAKE_VIDEO)
    private void takeVideo() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) {
            // Opens the camera with photo capture off and the 3 and 60 length limits, and the
            // result comes back under REQUEST_TAKE_VIDEO.
            startActivityForResult(new Intent(this, CameraXActivity.class)
                    .putExtra("take_photo_key", false)
                    .putExtra("min_length_key", video_min_length)
                    .putExtra("max_length_key", video_max_length), REQUEST_TAKE_VIDEO);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.UserInfo_TakeVideoNeedStorageCameraPermissionTip),
                    READ_WRITE_TAKE_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    @AfterPermissionGranted(READ_WRITE_PHOTO)
    private void selectPhoto() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The picker limit is the slots left out of 9; for example 4 chosen photos allow 5
            // more.
            startActivityForResult(SelectPhotoUtilKt.getSelectPhotoIntent(WriteDynamicActivity.this, 9 - adapter.getPaths().size()), REQUEST_SELECT_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.Nearby_Apply_xiangche_quanxian_label),
                    READ_WRITE_PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @AfterPermissionGranted(READ_WRITE_VIDEO)
    private void selectVideo() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The picked media path goes straight to setTheVideo; the lambda returns Unit because
            // the callback is a Kotlin function.
            SelectVideoUtil.INSTANCE.selectVideoByPermissionsSd(WriteDynamicActivity.this, localMedia -> {
                setTheVideo(localMedia.getPath());
                return Unit.INSTANCE;
            });
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.UserInfo_SelectVideoNeedStoragePermissionTip),
                    READ_WRITE_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    //拍摄照片或者视频
    @AfterPermissionGranted(READ_WRITE_TAKE_VIDEO_PHOTO)
    private void takePhotoOrVideo() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) {
            // No mode flag is set, so the camera may return either kind and reports which one
            // through result_type.
            startActivityForResult(new Intent(WriteDynamicActivity.this, CameraXActivity.class)
                    .putExtra("max_length_key", video_max_length)
                    .putExtra("min_length_key", video_min_length), REQUEST_TAKE_PHOTO_OR_VIDEO);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.UserInfo_TakePhotoOrVideoNeedStorageCameraPermissionTips),
                    READ_WRITE_TAKE_VIDEO_PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
                handlerSelectPhoto(data);
                break;
            case REQUEST_TAKE_PHOTO_OR_VIDEO:
                // result_type 1 means photo and 2 means video; a video shorter than 3000 is
                // rejected before the type changes, and type 0 adds nothing.
                int type = data.getIntExtra("result_type", 0);
                if (type == 1) {//照片
                    currSelectType = 1;
                }
                if (type == 2) {//视频
                    String filePath = data.getStringExtra("file_path");
                    if (VideoUtil.getMediaLength(filePath) < 3000) {
                        IToast.show(this, getString(R.string.UserInfo_VideoLengthCannotLessThan3Second));
                        return;
                    }
                    currSelectType = 2;
                }
                if (type != 0) {
                    adapter.addImg(data.getStringExtra("file_path"));
                    adapter.notifyDataSetChanged();
                }
                // After a video the adapter is capped at 1 item.
                if (currSelectType == 2) {
                    adapter.setMaxSize(1);
                }
                break;
            case REQUEST_TAKE_PHOTO:
                //返回图片路径
                int typePhotoType = data.getIntExtra("result_type", 0);
                if (typePhotoType != 0) {
                    adapter.addImg(data.getStringExtra("file_path"));
                    adapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_SELECT_VIDEO:
                handlerSelectVideo(data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so EasyPermissions can run the callbacks and the matching
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    private void handlerSelectPhoto(Intent data) {
        // Restores the 9-item cap, drops picks already in the adapter and adds the rest; for
        // example picking [a, d] while holding [a, b] adds only d, and the type becomes photo only
        // when something new was added.
        adapter.setMaxSize(9);
        ArrayList<String> paths = SelectPhotoUtilKt.getPhotoArrayList(data);
        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (!adapter.getPaths().contains(paths.get(i))) {
                tempList.add(paths.get(i));
            }
        }

        if (!tempList.isEmpty()) {
            for (int i = 0; i < tempList.size(); i++) {
                adapter.addImg(tempList.get(i));
            }
            adapter.notifyDataSetChanged();
            currSelectType = 1;
        }
    }

    /**
     * 处理选择视频的结果
     */
    private void handlerSelectVideo(Intent data) {
        // Reads the file path from the MediaStore DATA column and enforces the 3000 minimum; when
        // that column is missing, the path is resolved through MediaPathUtil.
        Uri uri = data.getData();
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Video.Media.DATA},
                null, null, null);
        String filePath;
        int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        if (column_index > -1) {
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
            if (VideoUtil.getMediaLength(filePath) < 3000) {
                IToast.show(this, getString(R.string.UserInfo_VideoLengthCannotLessThan3Second));
                return;
            }
        } else {
            filePath = MediaPathUtil.getFilePathFromURI(this, uri);
        }
        setTheVideo(filePath);
    }

    /**
     * An empty path shows a cannot-read toast; otherwise the cap becomes 1, the video is added and
     * the type is set to video.
     */
    private void setTheVideo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            IToast.show(WriteDynamicActivity.this, getString(R.string.UserInfo_VideoCannotBeRead));
            return;
        }
        adapter.setMaxSize(1);
        adapter.addImg(filePath);
        adapter.notifyDataSetChanged();
        currSelectType = 2;
    }

}
