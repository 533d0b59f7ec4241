package com.umeng.socialize.media;

import android.content.Context;

/**
 * A picture that goes with a share, given as a drawable resource id or as an image URL.
 */
public class UMImage {

    private final int resourceId;
    private final String url;

    public UMImage(Context context, int resourceId) {
        this.resourceId = resourceId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resourceId = 0;
        this.url = url;
    }
}
