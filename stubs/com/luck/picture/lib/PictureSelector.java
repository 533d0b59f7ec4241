// Stands in for the entry point of the PictureSelector 2.5.x fork (com.luck.picture.lib), which no
// registry serves. Written from the app's calls: create(activity | fragment) starts a builder
// (openGallery / themeStyle), obtainMultipleResult reads a pick's result, and the fork-only
// startCropWithIntent / multiCropHandleResult crop images through PictureSelectorActivity.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    static final String EXTRA_CROP_RESULT = "extra_crop_result_paths";

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /** A builder for picking media of the given PictureMimeType.ofXxx() kind. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode);
    }

    /** A builder for the external preview (openExternalPreview); the theme is kept only. */
    public PictureSelectionModel themeStyle(int themeStyleId) {
        return new PictureSelectionModel(this, com.luck.picture.lib.config.PictureMimeType.ofImage()).theme(themeStyleId);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    /** The items a pick returned; empty when data holds none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data == null) return new ArrayList<>();
        List<LocalMedia> result = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return result != null ? result : new ArrayList<>();
    }

    /**
     * An intent that crops the images at paths (files or content URIs) by config, for
     * startActivityForResult; null when there is nothing to crop.
     */
    public static Intent startCropWithIntent(List<String> paths, PictureSelectionConfig config, Activity activity) {
        if (paths == null || paths.isEmpty() || activity == null) return null;
        return PictureSelectorActivity.cropIntent(activity, new ArrayList<>(paths), config);
    }

    public static Intent startCropWithIntent(List<String> paths, PictureSelectionConfig config, Fragment fragment) {
        return startCropWithIntent(paths, config, fragment.getActivity());
    }

    /** The files a crop intent wrote, in input order; null when data holds none. */
    public static List<String> multiCropHandleResult(Intent data) {
        if (data == null) return null;
        return data.getStringArrayListExtra(EXTRA_CROP_RESULT);
    }
}
