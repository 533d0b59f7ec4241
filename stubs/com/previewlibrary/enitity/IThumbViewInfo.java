// Stands in for the item type of the ZoomPreviewPicture library (com.previewlibrary), which no
// registry serves. Written from the app's ShowPhoto, which implements it: an image url, the
// thumbnail's on-screen bounds (for the opening animation) and an optional video url; items
// travel to the preview screen as Parcelables.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
