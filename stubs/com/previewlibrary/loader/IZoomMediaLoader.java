// Part of the stand-in for the ZoomPreviewPicture library (com.previewlibrary): the image loader
// the app registers once (ZoomMediaLoader.getInstance().init(...)); the preview screen asks it to
// put each image into its view. The app's loader implements these three calls.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public interface IZoomMediaLoader {
    /** Loads path into imageView for the page fragment and reports to target. */
    void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget target);

    /** The page fragment stopped: pending loads for it may be paused. */
    void onStop(Fragment context);

    /** The preview screen closed: cached images may be dropped. */
    void clearMemory(Context context);
}
