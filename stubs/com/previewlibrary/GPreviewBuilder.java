// Part of the stand-in for the ZoomPreviewPicture library (com.previewlibrary): the builder the
// app chains to open the full-screen image preview (GPreviewActivity) on a list of items.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {

    public enum IndicatorType {
        /** A row of dots, one per image. */
        Dot,
        /** "current/total" text. */
        Number
    }

    static final String KEY_DATA = "imagePaths";
    static final String KEY_POSITION = "position";
    static final String KEY_TYPE = "type";
    static final String KEY_SINGLE_SHOW = "isSingleShow";

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public static GPreviewBuilder from(Fragment fragment) {
        return new GPreviewBuilder(fragment.requireActivity());
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> list) {
        intent.putParcelableArrayListExtra(KEY_DATA, new ArrayList<>(list));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int position) {
        intent.putExtra(KEY_POSITION, position);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra(KEY_TYPE, type.name());
        return this;
    }

    /** true: only the current item is shown; false: every item can be paged through. */
    public GPreviewBuilder setSingleShowType(boolean isSingleShow) {
        intent.putExtra(KEY_SINGLE_SHOW, isSingleShow);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
