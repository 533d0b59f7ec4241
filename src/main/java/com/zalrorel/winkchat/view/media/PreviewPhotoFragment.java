/*
 * Previews a photo with confirm and retake controls and forwards the choice to a Callback set by
 * the host. The image path travels through the fragment arguments from newInstance and is read
 * back in initView. When a path is present, initView loads the image and hides the take control.
 */
package com.zalrorel.winkchat.view.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.fragment.BaseFragment;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

public class PreviewPhotoFragment extends BaseFragment implements View.OnClickListener {

    private static final String img_path_key = "img_path_key";
    private View take;
    private View back;
    private String imgPath;
    private static byte[] imageBytes;
    private ImageView imageView;
    private PreviewPhotoFragment.Callback callback;

    /**
     * Rejects a null or empty path with IllegalArgumentException, so this form always stores a
     * non-empty path in the arguments.
     */
    public static PreviewPhotoFragment newInstance(String img_path) {
        if (TextUtils.isEmpty(img_path)) {
            throw new IllegalArgumentException("albumItemView is empty");
        }
        PreviewPhotoFragment fragment = new PreviewPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(img_path_key, img_path);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the fragment with no arguments, leaving imgPath null, so initView loads no image and
     * keeps the take control visible.
     */
    public static PreviewPhotoFragment newInstance() {
        return new PreviewPhotoFragment();
    }


    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.fragment_preview_photo;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            // A missing key falls back to an empty string, which the check below treats the same
            // as no path.
            imgPath = getArguments().getString(img_path_key, "");
        }
        take = findViewById(com.cuechat.voice.group.R.id.take);
        take.setOnClickListener(this);
        findViewById(com.cuechat.voice.group.R.id.ok).setOnClickListener(this);
        back = findViewById(com.luck.picture.lib.R.id.back);
        back.setOnClickListener(this);
        imageView = (ImageView) findViewById(com.cuechat.voice.group.R.id.imageView);
        if (!TextUtils.isEmpty(imgPath)) {
            take.setVisibility(View.GONE);
            ViewExtendFunKt.loadUrlInFragment(imageView, imgPath, this);
        }
    }

    @Override
    public void monDestroyView() {
        imageBytes = null;
        super.monDestroyView();
    }

    public void setCallback(PreviewPhotoFragment.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.cuechat.voice.group.R.id.ok) {
            if (callback != null) {
                callback.complete();
            }
        } else if (id == com.luck.picture.lib.R.id.back || id == com.cuechat.voice.group.R.id.take) {
            if (callback != null) {
                callback.reTake();
            }
        }
    }


    public interface Callback {
        void complete();

        void reTake();
    }
}
