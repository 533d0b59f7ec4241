/*
 * Album grid tile that shows one thumbnail in one of several states: a normal item with private
 * label and video icon, upload in progress, waiting, failed, or an empty upload prompt. Each state
 * method first sets the visibility of every child, then shows its own views, so the most recent
 * call fully decides what is visible. `initView` runs from every constructor and looks up all
 * child views, so the setters rely on it. `onMeasure` makes the tile square unless new style is
 * on.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.utils.ScreenUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AlbumItemView extends RelativeLayout {
    private MultiTransformation<Bitmap> multi;
    /**
     * Read in `onMeasure`; it must be set before layout to change how the height is measured.
     */
    private boolean isNewStyle;

    public AlbumItemView(Context context) {
        this(context, null);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated into this view itself, so each later `findViewById` looks only within
     * the tile.
     */
    private void initView(Context context) {
        multi = new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtil.dip2px(context, 4f), 0, RoundedCornersTransformation.CornerType.ALL));
        LayoutInflater.from(context).inflate(R.layout.view_album_item, this, true);

        iv = findViewById(com.cuechat.voice.group.R.id.iv);
        uploadAlert = findViewById(R.id.alert_upload);
        privateAlert = findViewById(R.id.alert);
        videoIcon = findViewById(R.id.video);

        uploadBg = findViewById(R.id.upload_bg);
        waitUpload = findViewById(R.id.wait_upload);
        uploadProgress = findViewById(R.id.upload_progress);
        uploadFail = findViewById(R.id.upload_fail);

        progressBar = findViewById(R.id.progress);
        select = findViewById(com.cuechat.voice.group.R.id.select);
        TextView tv_alert_upload_tv = findViewById(R.id.alert_upload_tv);
        // Upload-prompt text is shrunk to 8dp when the language is English.
        if (LanguageManager.isEnglish()) {
            tv_alert_upload_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        }
    }

    /**
     * Only a true value changes the views here. Passing false afterward restores neither the text
     * nor the camera icon size.
     */
    public void setNewStyle(boolean newStyle) {
        isNewStyle = newStyle;
        if (newStyle) {
            findViewById(R.id.alert_upload_tv).setVisibility(GONE);
            // The dimension resource is converted to whole pixels and used for both sides of the
            // camera icon.
            int size = (int) getResources().getDimension(R.dimen.dp32);
            findViewById(R.id.ivCamera).setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
    }

    private ImageView iv;
    private View uploadAlert;
    private TextView privateAlert;
    private View videoIcon;

    private View uploadBg;
    private View waitUpload;
    private View uploadProgress;
    private View uploadFail;

    private CircleProgressBar progressBar;
    private ImageView select;


    public void setSelectSrc(int resId) {
        select.setImageResource(resId);
    }


    /**
     * 设置上传进度
     */
    public void setUploadProgress(int progress, String url) {
        // Thumbnail and upload background stay visible under the progress views. The circular bar
        // shows the given value and the selection toggle is hidden.
        iv.setVisibility(VISIBLE);
        uploadAlert.setVisibility(GONE);
        privateAlert.setVisibility(GONE);
        videoIcon.setVisibility(GONE);

        uploadBg.setVisibility(VISIBLE);
        waitUpload.setVisibility(GONE);
        uploadProgress.setVisibility(VISIBLE);
        uploadFail.setVisibility(GONE);

        progressBar.setVisibility(VISIBLE);
        select.setVisibility(GONE);
        progressBar.setProgress(progress);

        loadImg(url);
    }

    /**
     * 上传失败
     */
    public void uploadFail(String url) {
        // Like the progress state, but only the failure marker is shown over the background and
        // the progress bar is hidden.
        iv.setVisibility(VISIBLE);
        uploadAlert.setVisibility(GONE);
        privateAlert.setVisibility(GONE);
        videoIcon.setVisibility(GONE);

        uploadBg.setVisibility(VISIBLE);
        waitUpload.setVisibility(GONE);
        uploadProgress.setVisibility(GONE);
        uploadFail.setVisibility(VISIBLE);

        progressBar.setVisibility(GONE);
        select.setVisibility(GONE);

        loadImg(url);
    }

    /**
     * 等待上传
     */
    public void waitUpload(String url) {
        iv.setVisibility(VISIBLE);
        uploadAlert.setVisibility(GONE);
        privateAlert.setVisibility(GONE);
        videoIcon.setVisibility(GONE);

        uploadBg.setVisibility(VISIBLE);
        waitUpload.setVisibility(VISIBLE);
        uploadProgress.setVisibility(GONE);
        uploadFail.setVisibility(GONE);

        // The progress bar is also shown while waiting, keeping whatever value it last held.
        progressBar.setVisibility(VISIBLE);
        select.setVisibility(GONE);

        loadImg(url);
    }

    /**
     * Uses the shared center-crop and rounded-corner transformation, so every state's image looks
     * the same.
     */
    private void loadImg(String url) {
        Glide
                .with(getContext())
                .load(url)
                .apply(RequestOptions.bitmapTransform(multi))
                .into(iv);
    }

    /**
     * 设置照片信息
     */
    public void setAlbumInfo(String locationImg, boolean isPrivate, boolean showVideo) {
        //初始化状态
        iv.setVisibility(VISIBLE);
        // Resets every overlay first so that no upload state left by an earlier call stays
        // visible.
        uploadAlert.setVisibility(GONE);
        privateAlert.setVisibility(GONE);
        videoIcon.setVisibility(GONE);

        uploadBg.setVisibility(GONE);
        waitUpload.setVisibility(GONE);
        uploadProgress.setVisibility(GONE);
        uploadFail.setVisibility(GONE);

        progressBar.setVisibility(GONE);
        select.setVisibility(GONE);
        //主要内容处理
        loadImg(locationImg);
        // The label's text is set even when it is hidden. A video gets the private-video string,
        // otherwise the private-photo string.
        privateAlert.setVisibility(isPrivate ? VISIBLE : GONE);
        privateAlert.setText(getContext().getString(showVideo ? R.string.Private_Video : R.string.Private_Photo));
        videoIcon.setVisibility(showVideo ? VISIBLE : GONE);
    }


    /**
     * Only toggles visibility. The selected state is set separately through `isPrivate`.
     */
    public void setEditPrivate(boolean showSelectUi) {
        select.setVisibility(showSelectUi ? VISIBLE : GONE);
    }

    public void isPrivate(boolean isPrivate) {
        select.setSelected(isPrivate);
    }

    public void setSelectClick(OnClickListener selectClick) {
        // A null listener is kept and checked at click time, so the toggle still consumes clicks
        // but does nothing.
        select.setOnClickListener(v -> {
            if (selectClick != null) {
                selectClick.onClick(v);
            }
        });
    }


    /**
     * Hides everything, thumbnail included, so only the upload prompt remains.
     */
    public void showUploadAlert() {
        iv.setVisibility(GONE);
        uploadAlert.setVisibility(GONE);
        privateAlert.setVisibility(GONE);
        videoIcon.setVisibility(GONE);

        uploadBg.setVisibility(GONE);
        waitUpload.setVisibility(GONE);
        uploadProgress.setVisibility(GONE);
        uploadFail.setVisibility(GONE);

        progressBar.setVisibility(GONE);
        select.setVisibility(GONE);
        uploadAlert.setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // By default the height spec is replaced with an exact one equal to the width, so a
        // 120px-wide tile measures 120px tall. New style keeps the parent's height spec.
        int dpi = heightMeasureSpec;
        if (!isNewStyle) {
            dpi = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, dpi);
    }

}
