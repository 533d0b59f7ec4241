// Part of the stand-in for the PictureSelector 2.5.x fork (com.luck.picture.lib): the builder the app
// chains after openGallery(). Written from the app's chains. Settings that change what comes back
// (kind, count, size and length limits, gif, compression, crop and its ratio) are applied by
// PictureSelectorActivity; settings of the library's own picker screen (span count, sounds,
// animations, preview switches, camera button, theme) have no counterpart in the system's picker and
// are accepted without effect. The pick ends in forIntent / forResult / getMetaData /
// openExternalPreview.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.model.LocalMediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter writes one field of a single PictureSelectionConfig made for this builder and
 * returns the builder, so calls chain in any order and a later call of the same setter wins. The
 * kind passed to openGallery is stored first. forIntent and both forResult variants hand the
 * config to PictureSelectorActivity, and getMetaData hands it to LocalMediaLoader.
 * openExternalPreview does not read the config. When the selector's activity is gone, both
 * forResult variants and openExternalPreview return without doing anything.
 */
public class PictureSelectionModel {

    private final PictureSelector selector;
    private final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        config.chooseMode = chooseMode;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        config.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        config.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        config.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int maxVideoSelectNum) {
        config.maxVideoSelectNum = maxVideoSelectNum;
        return this;
    }

    public PictureSelectionModel minVideoSelectNum(int minVideoSelectNum) {
        config.minVideoSelectNum = minVideoSelectNum;
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        config.isGif = isGif;
        return this;
    }

    /** Files larger than this many MB are left out. */
    public PictureSelectionModel queryMaxFileSize(int sizeMb) {
        config.queryMaxFileSize = sizeMb;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int seconds) {
        config.videoMinSecond = seconds;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        config.videoMaxSecond = seconds;
        return this;
    }

    public PictureSelectionModel compress(boolean isCompress) {
        config.isCompress = isCompress;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        config.minimumCompressSize = sizeKb;
        return this;
    }

    public PictureSelectionModel compressQuality(int quality) {
        config.compressQuality = quality;
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        config.compressSavePath = path;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        config.cutOutQuality = quality;
        return this;
    }

    /** Crops keep x : y. */
    public PictureSelectionModel withAspectRatio(int x, int y) {
        config.aspect_ratio_x = x;
        config.aspect_ratio_y = y;
        // Only two positive values fix the proportion: withAspectRatio(16, 9) fixes it, while
        // withAspectRatio(0, 0) leaves cropping free.
        config.fixedProportion = x > 0 && y > 0;
        return this;
    }

    public PictureSelectionModel isAndroidQTransform(boolean transform) {
        config.isAndroidQTransform = transform;
        return this;
    }

    public PictureSelectionModel isWeChatStyle(boolean isWeChatStyle) {
        config.isWeChatStyle = isWeChatStyle;
        return this;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        config.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        config.hideBottomControls = hide;
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        config.requestedOrientation = orientation;
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        config.circleDimmedLayer = circle;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        config.freeStyleCropEnabled = enabled;
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        config.showCropFrame = show;
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        config.showCropGrid = show;
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        config.rotateEnabled = enabled;
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        config.scaleEnabled = enabled;
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean drag) {
        config.isDragFrame = drag;
        return this;
    }

    public PictureSelectionModel isMultipleSkipCrop(boolean skip) {
        config.isMultipleSkipCrop = skip;
        return this;
    }

    public PictureSelectionModel isMultipleRecyclerAnimation(boolean animation) {
        config.isMultipleRecyclerAnimation = animation;
        return this;
    }

    // Settings of the library's own picker screen: no effect with the system's picker.

    public PictureSelectionModel videoQuality(int quality) {
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean direct) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float multiplier) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean sound) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean eggs) {
        return this;
    }

    public PictureSelectionModel isWithVideoImage(boolean withVideoImage) {
        return this;
    }

    public PictureSelectionModel isOriginalImageControl(boolean control) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel isReturnEmpty(boolean returnEmpty) {
        return this;
    }

    public PictureSelectionModel isNotPreviewDownload(boolean notDownload) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    // Ends of the chain.

    /** The intent that runs the pick; its result goes through PictureSelector.obtainMultipleResult. */
    public Intent forIntent(Activity activity) {
        return PictureSelectorActivity.pickIntent(activity, config);
    }

    /** Runs the pick; the result comes to the caller's onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        Fragment fragment = selector.getFragment();
        Activity activity = selector.getActivity();
        if (activity == null) return;
        Intent intent = forIntent(activity);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** Runs the pick; listener hears the result (or the cancel) on the main thread. */
    public void forResult(OnResultCallbackListener listener) {
        Activity activity = selector.getActivity();
        if (activity == null) return;
        activity.startActivity(PictureSelectorActivity.pickIntent(activity, config, listener));
    }

    /** Finds the device's media of the chosen kind without a screen and reports it to listener. */
    public void getMetaData(Activity activity, LocalMediaLoader.LocalMediaLoadListener listener) {
        new LocalMediaLoader(activity, config).loadAllMedia(listener);
    }

    /** Shows the items full-screen from position. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        Activity activity = selector.getActivity();
        if (activity == null || medias == null || medias.isEmpty()) return;
        ArrayList<String> paths = new ArrayList<>();
        for (LocalMedia media : medias) {
            String path = media.isCompressed() ? media.getCompressPath() : media.isCut() ? media.getCutPath() : media.getPath();
            // A missing path still takes a slot, so the preview's pages stay aligned with medias
            // and position.
            paths.add(path == null ? "" : path);
        }
        activity.startActivity(PictureExternalPreviewActivity.intent(activity, paths, position));
        activity.overridePendingTransition(0, 0);
    }
}
