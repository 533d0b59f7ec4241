// Part of the stand-in for the ZoomPreviewPicture library (com.previewlibrary): the callback an
// IZoomMediaLoader calls when an image it was asked to show has loaded or failed.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {
    void onResourceReady();

    void onLoadFailed(Drawable errorDrawable);
}
