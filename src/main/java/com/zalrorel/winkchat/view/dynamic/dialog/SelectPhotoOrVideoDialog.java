/*
 * Shows a bottom sheet, 90% of the screen wide, offering take, pick photo, pick video and delete
 * actions plus cancel. Whether the delete and video options appear is held in two flags: setters
 * called before onCreate only store the flag for onCreate to apply, while setters called afterward
 * also update the existing views. Every tap dismisses the dialog first and then routes to the
 * matching Callback method when a callback is set.
 */
package com.zalrorel.winkchat.view.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;

public class SelectPhotoOrVideoDialog extends Dialog implements View.OnClickListener {
    private Callback callback;
    /**
     * Defaults to false, so delete is offered only after setShowDeleteBt(true).
     */
    private boolean isShowDeleteBt;
    private boolean isShowVideoBt = true; // the writing page offers video; the album turns it off
    private View video;
    private View lineVideo;
    private View delete;
    private View lineDelete;

    public SelectPhotoOrVideoDialog(Context context) {
        super(context, R.style.normalCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_img_pop);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9f);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        findViewById(R.id.take).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        video = findViewById(R.id.video);
        video.setOnClickListener(this);
        lineVideo = findViewById(R.id.lineVideo);
        findViewById(R.id.cancel).setOnClickListener(this);
        delete = findViewById(R.id.delete);
        lineDelete = findViewById(R.id.lineDelete);
        delete.setOnClickListener(this);
        // When true, the delete button is made visible; otherwise only its separator line is
        // hidden here and the delete view keeps the visibility the layout gives it.
        if (isShowDeleteBt) {
            delete.setVisibility(View.VISIBLE);
        } else {
            lineDelete.setVisibility(View.GONE);
        }
        // Video and its separator are hidden together so no stray line is left behind.
        if (!isShowVideoBt) {
            video.setVisibility(View.GONE);
            lineVideo.setVisibility(View.GONE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Before onCreate, the view fields are still null, so only the flag is stored; afterward the
     * button and its line are updated at once through setShow.
     */
    public void setShowDeleteBt(boolean showDeleteBt) {
        this.isShowDeleteBt = showDeleteBt;
        if (delete != null)
            ViewExtendAttrKt.setShow(delete, showDeleteBt);
        if (lineDelete != null)
            ViewExtendAttrKt.setShow(lineDelete, showDeleteBt);
    }

    /**
     * Same pattern as setShowDeleteBt: the flag is stored for onCreate, and views that already
     * exist are updated now.
     */
    public void setShowVideo(boolean showVideoBt) {
        this.isShowVideoBt = showVideoBt;
        if (video != null)
            ViewExtendAttrKt.setShow(video, showVideoBt);
        if (lineVideo != null)
            ViewExtendAttrKt.setShow(lineVideo, showVideoBt);
    }

    @Override
    public void onClick(View view) {
        // Dismisses on every tap, cancel included; cancel has no case below, so it only closes the
        // dialog.
        dismiss();
        if (callback == null) return;
        switch (view.getId()) {
            case R.id.take:
                callback.onTake();
                break;
            case R.id.photo:
                callback.onSelectPhoto();
                break;
            case R.id.video:
                callback.onSelectVideo();
                break;
            case R.id.delete:
                callback.onDelete();
                break;
        }
    }

    /**
     * onDelete has an empty default, so only callers that show the delete option need to override
     * it.
     */
    public static abstract class Callback {
        public abstract void onTake();

        public abstract void onSelectPhoto();
        public abstract void onSelectVideo();

        public void onDelete() {
        }
    }
}
